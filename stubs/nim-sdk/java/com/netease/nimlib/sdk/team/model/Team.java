// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.team.model.Team: only the members the app calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

public interface Team {
    String getId();

    String getName();

    TeamTypeEnum getType();

    String getCreator();

    int getMemberCount();

    /** The team's icon URL; null or "" when it has none. */
    String getIcon();
}
