// Stand-in internals of the IM SDK (no vendor counterpart): TeamService over POST /im/team/..., with the
// team records as the IM cloud sends them.
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TeamServiceImpl implements TeamService {

    private static final Gson GSON = new Gson();

    /** Field names follow the cloud's JSON. */
    static final class TeamImpl implements Team, Serializable {
        String id, name, creator, icon;
        int type, memberCount;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public TeamTypeEnum getType() {
            return TeamTypeEnum.typeOfValue(type);
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public int getMemberCount() {
            return memberCount;
        }

        @Override
        public String getIcon() {
            return icon;
        }
    }

    /** Field names follow the cloud's JSON. */
    static final class TeamMemberImpl implements TeamMember {
        private static final long serialVersionUID = 1L;
        String tid, account, teamNick;
        int type;

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public TeamMemberType getType() {
            return TeamMemberType.typeOfValue(type);
        }

        @Override
        public String getTeamNick() {
            return teamNick == null ? "" : teamNick;
        }
    }

    private static JsonObject tid(String teamId) {
        JsonObject b = new JsonObject();
        b.addProperty("tid", teamId);
        return b;
    }

    private static List<TeamMember> members(JsonObject reply) {
        List<TeamMember> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("members")) {
            out.add(GSON.fromJson(e, TeamMemberImpl.class));
        }
        return out;
    }

    private static Team team(JsonObject reply) {
        return GSON.fromJson(reply.get("team"), TeamImpl.class);
    }

    /**
     * In this stub, only the Name entry of fields is sent and postscript is dropped, whereas the
     * SDK applies every given team field on creation and sends postscript with the invitations.
     */
    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        JsonObject b = new JsonObject();
        Serializable name = fields == null ? null : fields.get(TeamFieldEnum.Name);
        b.addProperty("name", name == null ? "" : String.valueOf(name));
        b.addProperty("type", (type == null ? TeamTypeEnum.Advanced : type).getValue());
        JsonArray list = new JsonArray();
        if (members != null) {
            members.forEach(list::add);
        }
        b.add("members", list);
        return ImCloud.postJson("/im/team/create", b, reply -> new CreateTeamResult(team(reply)));
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        return ImCloud.postJson("/im/team/list", new JsonObject(), reply -> {
            List<Team> out = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonArray("teams")) {
                out.add(GSON.fromJson(e, TeamImpl.class));
            }
            return out;
        });
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        return ImCloud.postJson("/im/team/get", tid(teamId), TeamServiceImpl::team);
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        return ImCloud.postJsonSync("/im/team/get", tid(teamId), TeamServiceImpl::team);
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return ImCloud.postJson("/im/team/members", tid(teamId), TeamServiceImpl::members);
    }

    @Override
    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        List<TeamMember> members = ImCloud.postJsonSync("/im/team/members", tid(teamId), TeamServiceImpl::members);
        if (members != null) {
            for (TeamMember m : members) {
                if (m.getAccount().equals(account)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * In this stub, postscript is dropped, whereas the SDK sends it along with the join
     * application to the team's managers.
     */
    @Override
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        return ImCloud.postJson("/im/team/join", tid(teamId), TeamServiceImpl::team);
    }

    @Override
    public InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", message.getUuid());
        return ImCloud.postJson("/im/msg/receiptDetail", b, reply -> new TeamMsgAckInfo(
                strings(reply.getAsJsonArray("ack")), strings(reply.getAsJsonArray("unAck"))));
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static JsonObject tidAccounts(String teamId, List<String> accounts) {
        JsonObject b = tid(teamId);
        JsonArray list = new JsonArray();
        if (accounts != null) {
            accounts.forEach(list::add);
        }
        b.add("accounts", list);
        return b;
    }

    @Override
    public InvocationFuture<Void> removeMembers(String teamId, List<String> members) {
        return ImCloud.postJson("/im/team/removeMembers", tidAccounts(teamId, members), reply -> null);
    }

    @Override
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        JsonObject b = tid(teamId);
        b.addProperty("account", account);
        b.addProperty("nick", nick);
        return ImCloud.postJson("/im/team/updateNick", b, reply -> null);
    }

    @Override
    public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
        return ImCloud.postJson("/im/team/addManagers", tidAccounts(teamId, accounts), TeamServiceImpl::members);
    }

    @Override
    public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> managers) {
        return ImCloud.postJson("/im/team/removeManagers", tidAccounts(teamId, managers), TeamServiceImpl::members);
    }
}
