// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.impl.cache.TeamDataCache: only the
// members the app calls. Teams are read through the SDK's TeamService and kept once read.
package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TeamDataCache {

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** Keeps the teams the app has read. */
    public void addOrUpdateTeam(Team team) {
        if (team != null) {
            teams.put(team.getId(), team);
        }
    }

    /** The team, read from the IM cloud when not kept yet; null when there is none. */
    public Team getTeamById(String teamId) {
        Team t = teams.get(teamId);
        if (t == null) {
            t = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
            addOrUpdateTeam(t);
        }
        return t;
    }
}
