// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.team.TeamService: only the members the app calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamService {
    /** Creates a team owned by the signed-in account, with the listed accounts as members. */
    InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                  String postscript, List<String> members);

    /** The teams the signed-in account belongs to. */
    InvocationFuture<List<Team>> queryTeamList();

    InvocationFuture<Team> queryTeam(String teamId);

    /** The team read at once; null when it does not exist or cannot be read. */
    Team queryTeamBlock(String teamId);

    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);

    /** The member read at once; null when the account is not in the team or it cannot be read. */
    TeamMember queryTeamMemberBlock(String teamId, String account);

    /** Joins the team (it lets anyone in); fails with 809 for a member, 803 for no such team. */
    InvocationFuture<Team> applyJoinTeam(String teamId, String postscript);

    /** Who of the team has read the message sent with a read receipt, and who has not. */
    InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message);

    /** Removes the members (the owner may remove anyone else, a manager only plain members; else 802). */
    InvocationFuture<Void> removeMembers(String teamId, List<String> members);

    /** Sets a member's nickname in the team (oneself, or by the owner, or by a manager for a plain member; else 802). */
    InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick);

    /** Makes the members managers (the owner only; else 802); gives the changed members. */
    InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts);

    /** Makes managers plain members again (the owner only; else 802); gives the changed members. */
    InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> managers);
}
