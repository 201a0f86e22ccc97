// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the IM cloud's friends, blacklist, system messages and teams, called by the IM SDK
// stand-in (stubs/nim-sdk). The header `account` names the signed-in IM account; replies are
// {code:200, ...} or {code:4xx/8xx}.
package stubserver;

import static stubserver.StubServer.imFail;
import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /im/friend/..., /im/black/..., /im/sysmsg/..., /im/team/..., /im/msg/... */
final class ImContactApi {
    private final State st;

    private ImContactApi(StubServer server) { this.st = server.state; }

    static void register(StubServer s) {
        ImContactApi a = new ImContactApi(s);
        s.route("/im/friend/list", a::friendList);
        s.route("/im/friend/add", a::friendAdd);
        s.route("/im/friend/delete", a::friendDelete);
        s.route("/im/friend/update", a::friendUpdate);
        s.route("/im/black/list", a::blackList);
        s.route("/im/black/add", a::blackAdd);
        s.route("/im/black/remove", a::blackRemove);
        s.route("/im/sysmsg/list", a::sysMsgList);
        s.route("/im/sysmsg/unread", a::sysMsgUnread);
        s.route("/im/sysmsg/reset", a::sysMsgReset);
        s.route("/im/team/create", a::teamCreate);
        s.route("/im/team/list", a::teamList);
        s.route("/im/team/get", a::teamGet);
        s.route("/im/team/members", a::teamMembers);
        s.route("/im/team/join", a::teamJoin);
        s.route("/im/msg/send", a::msgSend);
        s.route("/im/msg/history", a::msgHistory);
        s.route("/im/msg/recent", a::msgRecent);
        s.route("/im/msg/update", a::msgUpdate);
        s.route("/im/msg/receipt", a::msgReceipt);
        s.route("/im/msg/receiptDetail", a::msgReceiptDetail);
    }

    /** The signed-in account (header `account`), which must be a known IM user. */
    private String me(StubServer.Req r) {
        String acc = r.header("account");
        if (acc == null || !st.imUsers.containsKey(acc)) throw imFail(403);
        return acc;
    }

    /** The named IM user of the body parameter, else 404. */
    private String user(StubServer.Req r, String name) {
        String acc = r.param(name);
        if (acc == null || !st.imUsers.containsKey(acc)) throw imFail(404);
        return acc;
    }

    // ---- friends ----

    private Object friendList(StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, String> e : st.friendsOf(me(r)).entrySet()) {
            out.add(map("account", e.getKey(), "alias", e.getValue()));
        }
        return map("code", 200, "friends", out);
    }

    /** Direct add: both become friends at once, and the other gets an add-friend notice. */
    private Object friendAdd(StubServer.Req r) {
        String me = me(r), other = user(r, "account");
        if (me.equals(other)) throw imFail(414);
        st.friendsOf(me).putIfAbsent(other, "");
        st.friendsOf(other).putIfAbsent(me, "");
        State.SysMsg m = new State.SysMsg();
        m.messageId = ++st.nextId;
        m.time = System.currentTimeMillis();
        m.fromAccount = me;
        m.targetId = other;
        m.type = 5;
        String msg = r.param("msg");
        m.content = msg == null ? "" : msg;
        st.sysMsgs.computeIfAbsent(other, k -> new ArrayList<>()).add(0, m);
        return map("code", 200);
    }

    private Object friendDelete(StubServer.Req r) {
        String me = me(r), other = user(r, "account");
        st.friendsOf(me).remove(other);
        st.friendsOf(other).remove(me);
        return map("code", 200);
    }

    private Object friendUpdate(StubServer.Req r) {
        String me = me(r), other = user(r, "account");
        if (!st.friendsOf(me).containsKey(other)) throw imFail(404);
        String alias = r.param("alias");
        st.friendsOf(me).put(other, alias == null ? "" : alias);
        return map("code", 200);
    }

    // ---- blacklist ----

    private Object blackList(StubServer.Req r) {
        return map("code", 200, "accounts", new ArrayList<>(st.blackOf(me(r))));
    }

    private Object blackAdd(StubServer.Req r) {
        String me = me(r), other = user(r, "account");
        st.blackOf(me).add(other);
        return map("code", 200);
    }

    private Object blackRemove(StubServer.Req r) {
        String me = me(r), other = user(r, "account");
        st.blackOf(me).remove(other);
        return map("code", 200);
    }

    // ---- system messages ----

    private Object sysMsgList(StubServer.Req r) {
        return map("code", 200, "messages", st.sysMsgs.getOrDefault(me(r), new ArrayList<>()));
    }

    private Object sysMsgUnread(StubServer.Req r) {
        int n = 0;
        for (State.SysMsg m : st.sysMsgs.getOrDefault(me(r), new ArrayList<>())) if (m.unread) n++;
        return map("code", 200, "count", n);
    }

    private Object sysMsgReset(StubServer.Req r) {
        for (State.SysMsg m : st.sysMsgs.getOrDefault(me(r), new ArrayList<>())) m.unread = false;
        return map("code", 200);
    }

    // ---- teams ----

    private State.ImTeam team(StubServer.Req r) {
        String tid = r.param("tid");
        State.ImTeam t = tid == null ? null : st.teams.get(tid);
        if (t == null) throw imFail(803);
        return t;
    }

    private void addMember(State.ImTeam t, String account, int type) {
        State.ImMember m = new State.ImMember();
        m.tid = t.id;
        m.account = account;
        m.type = type;
        m.joinTime = System.currentTimeMillis();
        st.teamMembers.computeIfAbsent(t.id, k -> new java.util.LinkedHashMap<>()).put(account, m);
        t.memberCount = st.teamMembers.get(t.id).size();
    }

    /** The creator becomes the owner; every listed IM user a member. */
    private Object teamCreate(StubServer.Req r) {
        String me = me(r);
        State.ImTeam t = new State.ImTeam();
        t.id = String.valueOf(++st.nextId);
        String name = r.param("name");
        t.name = name == null ? "" : name;
        String type = r.param("type");
        t.type = type == null ? 1 : Integer.parseInt(type);
        t.creator = me;
        t.createTime = System.currentTimeMillis();
        st.teams.put(t.id, t);
        addMember(t, me, 1);
        for (String acc : r.list("members")) {
            if (st.imUsers.containsKey(acc) && !acc.equals(me)) addMember(t, acc, 0);
        }
        return map("code", 200, "team", t);
    }

    private Object teamList(StubServer.Req r) {
        String me = me(r);
        List<State.ImTeam> out = new ArrayList<>();
        for (State.ImTeam t : st.teams.values()) {
            if (st.teamMembers.getOrDefault(t.id, Map.of()).containsKey(me)) out.add(t);
        }
        return map("code", 200, "teams", out);
    }

    private Object teamGet(StubServer.Req r) {
        me(r);
        return map("code", 200, "team", team(r));
    }

    private Object teamMembers(StubServer.Req r) {
        me(r);
        State.ImTeam t = team(r);
        return map("code", 200, "members", new ArrayList<>(st.teamMembers.get(t.id).values()));
    }

    /** Joins at once (the team lets anyone in); 809 when already a member. */
    private Object teamJoin(StubServer.Req r) {
        String me = me(r);
        State.ImTeam t = team(r);
        if (st.teamMembers.get(t.id).containsKey(me)) throw imFail(809);
        addMember(t, me, 0);
        return map("code", 200, "team", t);
    }

    // ---- messages ----

    /** The conversation of a session as seen by me: the sorted pair, or the team (me a member). */
    private String conversation(String me, String sessionId, int sessionType) {
        if (sessionType == 1) {
            State.ImTeam t = sessionId == null ? null : st.teams.get(sessionId);
            if (t == null) throw imFail(803);
            if (!st.teamMembers.get(t.id).containsKey(me)) throw imFail(802);
            return "t:" + t.id;
        }
        if (sessionId == null || !st.imUsers.containsKey(sessionId)) throw imFail(404);
        return me.compareTo(sessionId) < 0 ? me + "|" + sessionId : sessionId + "|" + me;
    }

    private Object msgSend(StubServer.Req r) {
        String me = me(r);
        State.ImMsg m = new State.ImMsg();
        m.sessionType = "1".equals(r.param("sessionType")) ? 1 : 0;
        m.key = conversation(me, r.param("sessionId"), m.sessionType);
        m.uuid = r.param("uuid");
        m.fromAccount = me;
        String content = r.param("content");
        m.content = content == null ? "" : content;
        m.time = System.currentTimeMillis();
        m.sessionId = r.param("sessionId");
        String msgType = r.param("msgType");
        m.msgType = msgType == null ? 0 : Integer.parseInt(msgType);
        m.attach = r.param("attach");
        m.filePath = r.param("filePath");
        m.duration = r.param("duration") == null ? 0 : (long) Double.parseDouble(r.param("duration"));
        m.needAck = "true".equals(r.param("needAck"));
        m.config = r.json().get("config");
        st.messages.add(m);
        return map("code", 200);
    }

    /** Messages are stored with the sender's session id; each reader gets its own (the other side, or the team). */
    private Object msgHistory(StubServer.Req r) {
        String me = me(r);
        String sessionId = r.param("sessionId");
        int type = "1".equals(r.param("sessionType")) ? 1 : 0;
        String key = conversation(me, sessionId, type);
        String b = r.param("before"), l = r.param("limit");
        long before = b == null || Long.parseLong(b) <= 0 ? Long.MAX_VALUE : Long.parseLong(b);
        int limit = l == null || Integer.parseInt(l) <= 0 ? 100 : Integer.parseInt(l);
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, String> mine = st.localAttach.getOrDefault(me, Map.of());
        for (State.ImMsg m : st.messages) {
            if (m.key.equals(key) && m.time <= before) out.add(reply(m, sessionId, mine));
        }
        return map("code", 200, "messages", out.size() > limit ? out.subList(out.size() - limit, out.size()) : out);
    }

    /** The message as a reader with these attachment copies sees it in the session sessionId. */
    private static Map<String, Object> reply(State.ImMsg m, String sessionId, Map<String, String> mine) {
        Map<String, Object> o = map("uuid", m.uuid, "sessionId", sessionId, "sessionType", m.sessionType,
                "fromAccount", m.fromAccount, "content", m.content, "time", m.time, "msgType", m.msgType,
                "attach", mine.getOrDefault(m.uuid, m.attach), "needAck", m.needAck);
        if (m.config != null) o.put("config", m.config);
        if (m.filePath != null) { o.put("filePath", m.filePath); o.put("duration", m.duration); }
        return o;
    }

    /** My conversations (teams I am in, chats I sent or got), each as its newest message, newest first. */
    private Object msgRecent(StubServer.Req r) {
        String me = me(r);
        Map<String, String> mine = st.localAttach.getOrDefault(me, Map.of());
        Map<String, Map<String, Object>> last = new java.util.LinkedHashMap<>();
        for (State.ImMsg m : st.messages) {
            String other = m.sessionType == 1 ? m.sessionId : me.equals(m.fromAccount) ? m.sessionId
                    : me.equals(m.sessionId) ? m.fromAccount : null;
            if (other == null || m.sessionType == 1 && !st.teamMembers.getOrDefault(other, Map.of()).containsKey(me)) continue;
            last.remove(m.key);
            last.put(m.key, reply(m, other, mine));
        }
        List<Map<String, Object>> out = new ArrayList<>(last.values());
        java.util.Collections.reverse(out);
        return map("code", 200, "messages", out);
    }

    /** The message of that uuid in a conversation of mine, else 404. */
    private State.ImMsg myMessage(String me, String uuid) {
        for (State.ImMsg m : st.messages) {
            if (m.uuid != null && m.uuid.equals(uuid)) {
                String other = m.sessionType == 1 || me.equals(m.fromAccount) ? m.sessionId : m.fromAccount;
                if (!m.key.equals(conversation(me, other, m.sessionType))) break;
                return m;
            }
        }
        throw imFail(404);
    }

    /** Keeps my own copy of the message's attachment (the SDK's local update). */
    private Object msgUpdate(StubServer.Req r) {
        String me = me(r);
        State.ImMsg m = myMessage(me, r.param("uuid"));
        String attach = r.param("attach");
        if (attach == null) st.localAttach.getOrDefault(me, new java.util.HashMap<>()).remove(m.uuid);
        else st.localAttach.computeIfAbsent(me, k -> new java.util.HashMap<>()).put(m.uuid, attach);
        return map("code", 200);
    }

    /** I have read a team message sent with a read receipt. */
    private Object msgReceipt(StubServer.Req r) {
        String me = me(r);
        State.ImMsg m = myMessage(me, r.param("uuid"));
        if (m.sessionType != 1 || !m.needAck) throw imFail(414);
        if (!me.equals(m.fromAccount)) m.readBy.add(me);
        return map("code", 200);
    }

    /** Who of the team (the sender aside) has read the message, and who has not. */
    private Object msgReceiptDetail(StubServer.Req r) {
        String me = me(r);
        State.ImMsg m = myMessage(me, r.param("uuid"));
        if (m.sessionType != 1 || !m.needAck) throw imFail(414);
        List<String> ack = new ArrayList<>(), unAck = new ArrayList<>();
        for (String acc : st.teamMembers.get(m.sessionId).keySet()) {
            if (acc.equals(m.fromAccount)) continue;
            (m.readBy.contains(acc) ? ack : unAck).add(acc);
        }
        return map("code", 200, "ack", ack, "unAck", unAck);
    }

    /** The wallet service's IM account, which sends the recharge notices. */
    static final String PAY_ACCOUNT = "yixun_pay";

    /** The wallet service's recharge notice to the user, after a paid recharge of fen (balance already credited). */
    static void postRechargeNotice(State st, State.User u, long fen) {
        st.imUsers.computeIfAbsent(PAY_ACCOUNT, k -> {
            State.ImUser im = new State.ImUser();
            im.account = PAY_ACCOUNT;
            im.name = "钱包助手";
            return im;
        });
        String yuan = java.math.BigDecimal.valueOf(fen, 2).toPlainString();
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("title", "充值到账");
        data.addProperty("content", yuan);
        data.addProperty("subTitle", "充值金额");
        data.addProperty("type", 1);
        String[][] lines = {{"充值方式", "银行卡"}, {"到账时间", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date())}, {"余额", java.math.BigDecimal.valueOf(u.balanceFen, 2).toPlainString()}};
        for (int i = 0; i < lines.length; i++) {
            com.google.gson.JsonObject line = new com.google.gson.JsonObject();
            line.addProperty("key", lines[i][0]);
            line.addProperty("value", lines[i][1]);
            data.add("line" + (i + 1), line);
        }
        com.google.gson.JsonObject attach = new com.google.gson.JsonObject();
        attach.addProperty("type", 103);
        attach.add("data", data);
        State.ImMsg m = new State.ImMsg();
        m.sessionType = 0;
        m.key = PAY_ACCOUNT.compareTo(u.axCode) < 0 ? PAY_ACCOUNT + "|" + u.axCode : u.axCode + "|" + PAY_ACCOUNT;
        m.uuid = java.util.UUID.randomUUID().toString();
        m.fromAccount = PAY_ACCOUNT;
        m.sessionId = u.axCode;
        m.content = "充值到账 ￥" + yuan;
        m.time = System.currentTimeMillis();
        m.msgType = 100;
        m.attach = attach.toString();
        st.messages.add(m);
    }
}
