// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.team.model.CreateTeamResult: only the members the app calls.
package com.netease.nimlib.sdk.team.model;

public class CreateTeamResult {
    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
