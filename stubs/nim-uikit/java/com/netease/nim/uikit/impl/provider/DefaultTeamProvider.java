// Stand-in for the IM vendor's UI kit team provider: serves teams through TeamDataCache and the SDK's TeamService.
package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

public class DefaultTeamProvider implements TeamProvider {

    @Override
    public Team getTeamById(String teamId) {
        return TeamDataCache.getInstance().getTeamById(teamId);
    }

    /** Success gives code 200 and the team; a failure (false, null, its code). */
    @Override
    public void fetchTeamById(String teamId, final SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                if (code == 200) {
                    TeamDataCache.getInstance().addOrUpdateTeam(result);
                }
                if (callback != null) {
                    callback.onResult(code == 200, result, code);
                }
            }
        });
    }

    @Override
    public TeamMember getTeamMember(String teamId, String account) {
        return NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
    }
}
