// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the IM cloud's team member management (remove, nickname, managers), called by the IM SDK
// stand-in (stubs/nim-sdk). Replies are {code:200, ...}; 803 no such team, 804 not a member, 802 not allowed.
package stubserver;

import static stubserver.StubServer.imFail;
import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /im/team/removeMembers, /im/team/updateNick, /im/team/addManagers, /im/team/removeManagers. */
final class ImTeamManageApi {
    private static final int NORMAL = 0, OWNER = 1, MANAGER = 2;
    private final State st;

    private ImTeamManageApi(StubServer server) { this.st = server.state; }

    static void register(StubServer s) {
        ImTeamManageApi a = new ImTeamManageApi(s);
        s.route("/im/team/removeMembers", a::removeMembers);
        s.route("/im/team/updateNick", a::updateNick);
        s.route("/im/team/addManagers", a::addManagers);
        s.route("/im/team/removeManagers", a::removeManagers);
    }

    /** The team's members; 803 when there is no such team. */
    private Map<String, State.ImMember> members(StubServer.Req r) {
        String tid = r.param("tid");
        State.ImTeam t = tid == null ? null : st.teams.get(tid);
        if (t == null) throw imFail(803);
        return st.teamMembers.get(t.id);
    }

    /** The signed-in account's (header `account`) membership; 802 when it is not in the team. */
    private State.ImMember me(Map<String, State.ImMember> members, StubServer.Req r) {
        State.ImMember me = members.get(r.header("account"));
        if (me == null) throw imFail(802);
        return me;
    }

    private State.ImMember member(Map<String, State.ImMember> members, String account) {
        State.ImMember m = account == null ? null : members.get(account);
        if (m == null) throw imFail(804);
        return m;
    }

    /** The owner removes anyone else, a manager plain members only. */
    private Object removeMembers(StubServer.Req r) {
        Map<String, State.ImMember> members = members(r);
        State.ImMember me = me(members, r);
        List<String> accounts = r.list("accounts");
        for (String acc : accounts) {
            State.ImMember m = member(members, acc);
            boolean allowed = m.type != OWNER && (me.type == OWNER || (me.type == MANAGER && m.type == NORMAL));
            if (!allowed) throw imFail(802);
        }
        accounts.forEach(members::remove);
        st.teams.get(r.param("tid")).memberCount = members.size();
        return map("code", 200);
    }

    /** One's own nickname; the owner sets anyone's, a manager a plain member's. */
    private Object updateNick(StubServer.Req r) {
        Map<String, State.ImMember> members = members(r);
        State.ImMember me = me(members, r);
        State.ImMember m = member(members, r.param("account"));
        boolean allowed = m == me || me.type == OWNER || (me.type == MANAGER && m.type == NORMAL);
        if (!allowed) throw imFail(802);
        String nick = r.param("nick");
        m.teamNick = nick == null ? "" : nick;
        return map("code", 200);
    }

    private Object addManagers(StubServer.Req r) {
        return setType(r, MANAGER);
    }

    private Object removeManagers(StubServer.Req r) {
        return setType(r, NORMAL);
    }

    /** The owner only; the owner's own role does not change. */
    private Object setType(StubServer.Req r, int type) {
        Map<String, State.ImMember> members = members(r);
        if (me(members, r).type != OWNER) throw imFail(802);
        List<State.ImMember> changed = new ArrayList<>();
        for (String acc : r.list("accounts")) {
            State.ImMember m = member(members, acc);
            if (m.type == OWNER) throw imFail(802);
            changed.add(m);
        }
        changed.forEach(m -> m.type = type);
        return map("code", 200, "members", changed);
    }
}
