// Stand-in for the app's backend (stubs/server), in memory only.
// This part: red packets (send from the balance after the pay password, posted into the chat as the
// real backend does through the IM part; get, open, expiry with the rest refunded to the sender),
// the red-packet bill and the three bill details, the group red-packet blacklist, and the sender's
// history that the red-packet library's page lists. Money moves are recorded on State.orders:
// type 4 send, 5 receive, 6 refund, bizNo = the packet's id. /stub/redPacketTtl is a test hook.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** /api/app/redPack/*, /api/app/roomBlack/*, /stub/redPacketTtl. */
final class RedPacketApi {
    private final StubServer server;
    private final State st;

    private RedPacketApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        RedPacketApi a = new RedPacketApi(s);
        s.route("/api/app/redPack/sendRedPacket", a::send);
        s.route("/api/app/redPack/getRedPacket", a::get);
        s.route("/api/app/redPack/openRedPacket", a::open);
        s.route("/api/app/redPack/redPackBill", a::bill);
        s.route("/api/app/redPack/sendRedPacketDetail", a::sendDetail);
        s.route("/api/app/redPack/reciveRedPacketDetail", a::receiveDetail);
        s.route("/api/app/redPack/redPacketBackDetail", a::backDetail);
        s.route("/api/app/redPack/sendHistory", a::sendHistory);
        s.route("/api/app/roomBlack/addBlack", a::addBlack);
        s.route("/api/app/roomBlack/delBlack", a::delBlack);
        s.route("/api/app/roomBlack/blackList", a::blackList);
        s.route("/stub/redPacketTtl", a::stubTtl);
    }

    private static double yuan(long fen) { return BigDecimal.valueOf(fen, 2).doubleValue(); }

    private static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    private static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw fail(1, "金额格式不正确");
        }
    }

    private void record(State.User u, int type, long fen, String bizNo) {
        State.Order o = new State.Order();
        o.user = u;
        o.type = type;
        o.amountFen = fen;
        o.bizNo = bizNo;
        o.time = System.currentTimeMillis();
        o.status = "SUCCESS";
        st.orders.add(o);
    }

    /** Returns the rest of every packet not emptied within the time to its sender (type 6). */
    private void expire() {
        long now = System.currentTimeMillis();
        for (State.RedPacket p : st.redPackets.values()) {
            if (p.expired || p.shares.isEmpty() || now - p.createTime < st.redPacketTtlMs) continue;
            p.expired = true;
            for (long f : p.shares) p.refundFen += f;
            p.shares.clear();
            p.sender.balanceFen += p.refundFen;
            record(p.sender, 6, p.refundFen, p.id);
        }
    }

    /** toAxCode (one-to-one) or roomJid (group), type 1-3, count, money (yuan, per share for kind 1), greetings, password, allowAxCodes (kind 3). */
    private Object send(StubServer.Req r) {
        State.User u = server.needUser(r);
        WalletApi.checkPayPassword(u, r.param("password"));
        State.RedPacket p = new State.RedPacket();
        p.toAxCode = r.param("toAxCode");
        p.roomId = r.param("roomJid");
        String type = r.param("type"), count = r.param("count"), money = r.param("money");
        if (type == null || !type.matches("[123]")) throw fail(1, "红包类型不正确");
        if (count == null || !count.matches("[1-9]\\d{0,2}")) throw fail(1, "请输入红包个数");
        if (money == null) throw fail(1, "请输入金额");
        p.type = Integer.parseInt(type);
        p.count = p.toAxCode != null || p.type == 3 ? 1 : Integer.parseInt(count);
        if (p.toAxCode != null) {
            if (!st.imUsers.containsKey(p.toAxCode)) throw fail(1, "用户不存在");
        } else {
            Map<String, State.ImMember> members = p.roomId == null ? null : st.teamMembers.get(p.roomId);
            if (members == null || !members.containsKey(u.axCode)) throw fail(1, "群不存在");
            if (p.type == 3) {
                List<String> allow = r.list("allowAxCodes");
                if (allow.isEmpty() || !members.containsKey(allow.get(0))) throw fail(1, "请选择领取人");
                p.allow = allow.get(0);
            }
        }
        long each = fen(money);
        p.totalFen = p.type == 1 ? each * p.count : each;
        if (p.totalFen < p.count) throw fail(1, "单个红包金额不能低于0.01元");
        if (p.totalFen > u.balanceFen) throw fail(1, "余额不足");
        if (p.type == 2) {
            long rest = p.totalFen;
            for (int i = p.count; i > 1; i--) {
                // a random share between 1 fen and twice the average of what is left
                long max = Math.max(1, Math.min(rest - (i - 1), 2 * rest / i));
                long f = 1 + (long) (st.random.nextDouble() * max);
                f = Math.min(f, rest - (i - 1));
                p.shares.add(f);
                rest -= f;
            }
            p.shares.add(rest);
        } else {
            for (int i = 0; i < p.count; i++) p.shares.add(p.type == 1 ? each : p.totalFen);
        }
        String greetings = r.param("greetings");
        p.greetings = greetings == null ? "" : greetings;
        p.sender = u;
        p.id = java.util.UUID.randomUUID().toString();
        p.createTime = p.updateTime = System.currentTimeMillis();
        u.balanceFen -= p.totalFen;
        st.redPackets.put(p.id, p);
        record(u, 4, p.totalFen, p.id);
        post(p);
        return ok(null);
    }

    /** The packet's message (custom type 101) into its chat, from the sender, as the IM part stores a sent message. */
    private void post(State.RedPacket p) {
        JsonObject data = new JsonObject();
        data.addProperty("redPacketId", p.id);
        data.addProperty("content", p.greetings);
        data.addProperty("title", "红包");
        data.addProperty("redPacketType", p.type);
        data.addProperty("isOpen", false);
        JsonObject attach = new JsonObject();
        attach.addProperty("type", 101);
        attach.add("data", data);
        State.ImMsg m = new State.ImMsg();
        String me = p.sender.axCode;
        if (p.roomId != null) {
            m.sessionType = 1;
            m.sessionId = p.roomId;
            m.key = "t:" + p.roomId;
        } else {
            m.sessionId = p.toAxCode;
            m.key = me.compareTo(p.toAxCode) < 0 ? me + "|" + p.toAxCode : p.toAxCode + "|" + me;
        }
        m.uuid = java.util.UUID.randomUUID().toString();
        m.fromAccount = me;
        m.content = "[红包]" + p.greetings;
        m.time = System.currentTimeMillis();
        m.msgType = 100;
        m.attach = attach.toString();
        st.messages.add(m);
    }

    private State.RedPacket packet(String id) {
        State.RedPacket p = id == null ? null : st.redPackets.get(id);
        if (p == null) throw fail(1, "红包不存在");
        return p;
    }

    private State.Grab grabOf(State.RedPacket p, String axCode) {
        for (State.Grab g : p.grabs) if (g.axCode.equals(axCode)) return g;
        return null;
    }

    /** redStatus: 0 open, 1 expired, 2 emptied, 3 not for this user; optStatus 1 once the user took a share. */
    private Map<String, Object> state(State.RedPacket p, State.User u, int redStatus) {
        long taken = 0;
        JsonArray axCodes = new JsonArray();
        List<Object> trans = new ArrayList<>();
        for (State.Grab g : p.grabs) {
            taken += g.fen;
            axCodes.add(g.axCode);
            trans.add(map("id", g.id, "money", yuan(g.fen), "updateTime", time(g.time)));
        }
        Map<String, Object> info = map("axCode", p.sender.axCode, "greetings", p.greetings, "money", yuan(p.totalFen),
                "count", p.count, "receiveCount", p.grabs.size(), "axCodes", axCodes.toString(),
                "createTime", time(p.createTime), "updateTime", time(p.updateTime),
                "overMoney", yuan(p.totalFen - taken - p.refundFen), "type", p.type);
        return ok(map("redStatus", redStatus, "optStatus", grabOf(p, u.axCode) == null ? 0 : 1,
                "redpackInfoResp", info, "redpackTransResps", trans));
    }

    private int status(State.RedPacket p) { return p.expired ? 1 : p.shares.isEmpty() ? 2 : 0; }

    private Object get(StubServer.Req r) {
        State.User u = server.needUser(r);
        expire();
        State.RedPacket p = packet(r.param("bizNo"));
        return state(p, u, status(p));
    }

    /** The body is the packet's id. */
    private Object open(StubServer.Req r) {
        State.User u = server.needUser(r);
        expire();
        String id = new String(r.body, StandardCharsets.UTF_8).trim();
        if (id.startsWith("\"")) id = StubServer.GSON.fromJson(id, String.class);
        State.RedPacket p = packet(id);
        if (grabOf(p, u.axCode) != null || p.expired || p.shares.isEmpty()) return state(p, u, status(p));
        if (p.toAxCode != null ? !p.toAxCode.equals(u.axCode) : p.allow != null && !p.allow.equals(u.axCode)) {
            return state(p, u, 3);
        }
        if (p.roomId != null) {
            Map<String, State.ImMember> members = st.teamMembers.get(p.roomId);
            if (members == null || !members.containsKey(u.axCode)) return state(p, u, 3);
            if (roomBlack(p.roomId).contains(u.axCode)) throw fail(1, "你已被群主禁止领取红包");
        }
        State.Grab g = new State.Grab();
        g.id = ++st.nextId;
        g.axCode = u.axCode;
        g.fen = p.shares.remove(0);
        g.time = p.updateTime = System.currentTimeMillis();
        p.grabs.add(g);
        u.balanceFen += g.fen;
        record(u, 5, g.fen, p.id);
        return state(p, u, status(p));
    }

    /** Params type (1 sent, 2 received), month (yyyyMM): the month's packets, newest first. */
    private Object bill(StubServer.Req r) {
        State.User u = server.needUser(r);
        expire();
        String type = r.param("type"), month = r.param("month");
        if (month == null || !month.matches("\\d{4}(0[1-9]|1[0-2])")) throw fail(1, "月份格式不正确");
        SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
        List<Object> out = new ArrayList<>();
        List<State.RedPacket> all = new ArrayList<>(st.redPackets.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            State.RedPacket p = all.get(i);
            if ("1".equals(type)) {
                if (p.sender != u || !month.equals(yyyyMM.format(new Date(p.createTime)))) continue;
                out.add(map("money", yuan(p.totalFen), "type", 1, "redType", p.type, "axCode", u.axCode,
                        "createTime", time(p.createTime), "updateTime", time(p.updateTime), "bizNo", p.id));
            } else {
                State.Grab g = grabOf(p, u.axCode);
                if (g == null || !month.equals(yyyyMM.format(new Date(g.time)))) continue;
                out.add(map("money", yuan(g.fen), "type", 2, "redType", p.type, "axCode", p.sender.axCode,
                        "createTime", time(p.createTime), "updateTime", time(g.time), "bizNo", p.id));
            }
        }
        return ok(out);
    }

    private State.Order order(State.User u, String bizNo, int type) {
        for (State.Order o : st.orders) if (o.user == u && o.type == type && o.bizNo.equals(bizNo)) return o;
        throw fail(1, "订单不存在");
    }

    /** Whom it went to: the group's id, or the one account. */
    private static String to(State.RedPacket p) { return p.roomId != null ? p.roomId : p.toAxCode; }

    private Object sendDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        expire();
        State.Order o = order(u, r.param("bizNo"), 4);
        State.RedPacket p = packet(o.bizNo);
        return ok(map("type", p.roomId != null ? 1 : 0, "to", to(p), "money", yuan(o.amountFen),
                "statusDesc", p.expired ? "已过期" : p.shares.isEmpty() ? "已领完" : "待领取",
                "sendTime", time(o.time), "bizNo", o.bizNo, "payChannel", "零钱"));
    }

    private Object receiveDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order o = order(u, r.param("bizNo"), 5);
        State.RedPacket p = packet(o.bizNo);
        State.ImUser from = st.imUsers.get(p.sender.axCode);
        return ok(map("fromUserName", from == null ? p.sender.axCode : from.name, "money", yuan(o.amountFen),
                "statusDesc", "已存入零钱", "getTime", time(o.time), "bizNo", o.bizNo));
    }

    private Object backDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order back = order(u, r.param("bizNo"), 6), sent = order(u, back.bizNo, 4);
        State.RedPacket p = packet(back.bizNo);
        return ok(map("type", p.roomId != null ? 1 : 0, "to", to(p), "money", yuan(sent.amountFen),
                "returnMoney", yuan(back.amountFen), "statusDesc", "已退回零钱", "sendTime", time(sent.time),
                "returnTime", time(back.time), "bizNo", back.bizNo, "payChannel", "零钱"));
    }

    /** The red-packet library's sent history, in its own reply shape (respstat "0000" ok, respmsg): params page (from 1), size. */
    private Object sendHistory(StubServer.Req r) {
        State.User u = st.usersByToken.get(r.header("token"));
        if (u == null) return map("respstat", "1100902", "respmsg", "登录失效");
        expire();
        int page = Integer.parseInt(r.param("page") == null ? "1" : r.param("page"));
        int size = Integer.parseInt(r.param("size") == null ? "10" : r.param("size"));
        List<State.RedPacket> mine = new ArrayList<>();
        long total = 0;
        for (State.RedPacket p : st.redPackets.values()) {
            if (p.sender != u) continue;
            mine.add(0, p);
            total += p.totalFen;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            State.RedPacket p = mine.get(i);
            rows.add(map("redPacketId", p.id, "type", p.type, "money", BigDecimal.valueOf(p.totalFen, 2).toPlainString(),
                    "count", p.count, "receiveCount", p.grabs.size(), "greetings", p.greetings, "createTime", time(p.createTime)));
        }
        State.ImUser im = st.imUsers.get(u.axCode);
        return map("respstat", "0000", "respmsg", "", "sendMoney", BigDecimal.valueOf(total, 2).toPlainString(),
                "sendCount", mine.size(), "maxPage", Math.max(1, (mine.size() + size - 1) / size),
                "nickName", im == null ? "" : im.name, "avatar", im == null ? "" : im.avatar, "sendHistoryList", rows);
    }

    private Set<String> roomBlack(String roomId) {
        return st.roomBlack.computeIfAbsent(roomId, k -> new java.util.LinkedHashSet<>());
    }

    /** Only the group's owner or a manager edits its blacklist. */
    private String managedRoom(StubServer.Req r, State.User u) {
        String roomId = r.param("roomId");
        Map<String, State.ImMember> members = roomId == null ? null : st.teamMembers.get(roomId);
        if (members == null) throw fail(1, "群不存在");
        State.ImMember me = members.get(u.axCode);
        if (me == null || me.type == 0) throw fail(1, "只有群主或管理员可以设置");
        return roomId;
    }

    private Object addBlack(StubServer.Req r) {
        State.User u = server.needUser(r);
        String roomId = managedRoom(r, u);
        List<String> axCodes = r.list("axCodes");
        if (axCodes.isEmpty()) throw fail(1, "请先选择要添加的成员");
        for (String a : axCodes) if (!st.teamMembers.get(roomId).containsKey(a)) throw fail(1, "不是本群成员");
        roomBlack(roomId).addAll(axCodes);
        return ok(null);
    }

    private Object delBlack(StubServer.Req r) {
        State.User u = server.needUser(r);
        String roomId = managedRoom(r, u);
        List<String> axCodes = r.list("axCodes");
        if (axCodes.isEmpty()) throw fail(1, "请先选择要移除的成员");
        roomBlack(roomId).removeAll(axCodes);
        return ok(null);
    }

    private Object blackList(StubServer.Req r) {
        server.needUser(r);
        String roomId = r.param("roomId");
        List<Object> out = new ArrayList<>();
        for (String a : roomBlack(roomId == null ? "" : roomId)) out.add(map("axCode", a));
        return ok(out);
    }

    /** Test hook: how long (ms) a packet may stay not emptied before its rest goes back. */
    private Object stubTtl(StubServer.Req r) {
        st.redPacketTtlMs = Long.parseLong(r.param("ms"));
        return map("errorCode", 0, "errorStr", "");
    }
}
