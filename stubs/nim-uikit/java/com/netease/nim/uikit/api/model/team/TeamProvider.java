// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.api.model.team.TeamProvider: only the
// members the app calls.
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

public interface TeamProvider {
    /** The team (read at once when not kept yet), null when there is none. */
    Team getTeamById(String teamId);

    /** Reads the team from the IM cloud; the callback runs on the main thread. */
    void fetchTeamById(String teamId, SimpleCallback<Team> callback);

    /** The member (read at once), null when the account is not in the team. */
    TeamMember getTeamMember(String teamId, String account);
}
