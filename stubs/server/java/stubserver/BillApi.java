// Stand-in for the app's backend (stubs/server), in memory only.
// This part: the monthly bill (every recorded money movement, State.orders) and the detail of a
// recharge, a withdrawal and a shop refund, each read from the recorded order of its bizNo. Nothing
// in the app refunds a purchase: a test's own call to /stub/refund records one (type 9).
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** /api/app/account/accountOrder, rechargeDetail, drawDetail, backShopDetail, /stub/refund. */
final class BillApi {
    private final StubServer server;
    private final State st;

    private BillApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        BillApi a = new BillApi(s);
        s.route("/api/app/account/accountOrder", a::accountOrder);
        s.route("/api/app/recharge/rechargeDetail", a::rechargeDetail);
        s.route("/api/app/draw/drawDetail", a::drawDetail);
        s.route("/api/app/tmpOrder/backShopDetail", a::backShopDetail);
        s.route("/stub/refund", a::stubRefund);
    }

    private static double yuan(long fen) { return BigDecimal.valueOf(fen, 2).doubleValue(); }

    private static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    private static String lastFour(State.Card c) { return c.cardNo.substring(c.cardNo.length() - 4); }

    /** A recharge counts once paid; every other movement is done when recorded. */
    private static boolean done(State.Order o) { return o.type != 1 || "SUCCESS".equals(o.status); }

    /** Params month (yyyyMM), type (optional, 1-9): the month's movements, newest first. */
    private Object accountOrder(StubServer.Req r) {
        State.User u = server.needUser(r);
        String month = r.param("month"), type = r.param("type");
        if (month == null || !month.matches("\\d{4}(0[1-9]|1[0-2])")) throw fail(1, "月份格式不正确");
        if (type != null && !type.matches("[1-9]")) throw fail(1, "交易类型不正确");
        SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
        List<Object> out = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            State.Order o = st.orders.get(i);
            if (o.user != u || !done(o) || !month.equals(yyyyMM.format(new Date(o.time)))) continue;
            if (type != null && o.type != Integer.parseInt(type)) continue;
            out.add(map("type", o.type, "money", yuan(o.amountFen), "createTime", time(o.time), "bizNo", o.bizNo));
        }
        return ok(out);
    }

    private State.Order order(State.User u, String bizNo, int... types) {
        for (State.Order o : st.orders) {
            if (o.user != u || !o.bizNo.equals(bizNo)) continue;
            for (int t : types) if (o.type == t) return o;
        }
        throw fail(1, "订单不存在");
    }

    /** Types 1 and 3. */
    private Object rechargeDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order o = order(u, r.param("bizNo"), 1, 3);
        boolean paid = "SUCCESS".equals(o.status);
        return ok(map("payChannel", o.card == null ? "" : o.card.bankName,
                "payChannelNo", o.card == null ? "" : lastFour(o.card),
                "money", yuan(o.amountFen), "statusDesc", paid ? "充值成功" : "充值中",
                "transFinishTime", paid ? time(o.time) : "", "thirdBizNo", o.bizNo));
    }

    /** Types 2 and 7: the amount taken from the balance, the fee kept out of it. */
    private Object drawDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order o = order(u, r.param("bizNo"), 2, 7);
        return ok(map("payChannel", o.card == null ? "" : o.card.bankName,
                "payChannelNo", o.card == null ? "" : lastFour(o.card),
                "money", yuan(o.amountFen), "serviceMoney", yuan(o.feeFen),
                "payTime", time(o.time), "drawTime", time(o.time), "thirdBizNo", o.bizNo,
                "statusDesc", "SUCCESS".equals(o.status) ? "到账" : "处理中"));
    }

    /** Type 9, with the purchase (type 8) of the same bizNo. */
    private Object backShopDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        String bizNo = r.param("bizNo");
        State.Order back = order(u, bizNo, 9), buy = order(u, bizNo, 8);
        return ok(map("money", yuan(buy.amountFen), "returnMoney", yuan(back.amountFen), "statusDesc", "退款成功",
                "sendTime", time(buy.time), "bizNo", bizNo, "returnTime", time(back.time)));
    }

    /** Test hook: refunds the shop purchase with this bizNo in full to the balance (type 9, same bizNo). */
    private Object stubRefund(StubServer.Req r) {
        String bizNo = r.param("bizNo");
        State.Order buy = null;
        for (State.Order o : st.orders) {
            if (o.bizNo.equals(bizNo) && o.type == 9) throw fail(1, "该订单已退款");
            if (o.bizNo.equals(bizNo) && o.type == 8) buy = o;
        }
        if (buy == null) throw fail(1, "订单不存在");
        State.Order back = new State.Order();
        back.user = buy.user;
        back.bizNo = bizNo;
        back.type = 9;
        back.amountFen = buy.amountFen;
        back.time = System.currentTimeMillis();
        back.status = "SUCCESS";
        st.orders.add(back);
        buy.user.balanceFen += back.amountFen;
        return ok(null);
    }
}
