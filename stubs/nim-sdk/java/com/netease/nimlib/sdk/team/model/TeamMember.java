// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.team.model.TeamMember: only the members the app calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;

public interface TeamMember extends Serializable {
    String getTid();

    String getAccount();

    TeamMemberType getType();

    /** The member's nickname in this team, "" when none. */
    String getTeamNick();
}
