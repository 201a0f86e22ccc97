// Stand-in for the app's backend (stubs/server), in memory only.
// This part: bank cards, recharge and withdrawal, with the stand-in bank behind card binding (it
// accepts a well-formed card number and sends an SMS code to the card's reserved mobile through
// the SMS stand-in) and the stand-in payment channel (a confirmed recharge stays PAYING; only a
// test's own call to /stub/pay marks it paid). Amounts are fen; every money movement is an Order.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /api/app/accountBank/..., /api/app/recharge/..., /api/app/draw/..., /stub/pay. */
final class BankApi {
    /** Recharge amounts offered (yuan); no fee. */
    private static final long[] RECHARGE_YUAN = {100, 200, 500, 1000, 2000, 5000};
    /** Withdrawal amounts offered (yuan); fee = amount * rate + 1 yuan, taken out of the amount. */
    private static final long[] DRAW_YUAN = {50, 100, 200, 500, 1000, 2000};
    private static final double DRAW_RATE = 0.006;
    private static final long DRAW_FIXED_FEE_FEN = 100;

    private final StubServer server;
    private final State st;

    private BankApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        BankApi a = new BankApi(s);
        s.route("/api/app/accountBank/getBankCard", a::cards);
        s.route("/api/app/accountBank/addBankCard", a::addCard);
        s.route("/api/app/accountBank/submitAddBankCard", a::submitCard);
        s.route("/api/app/accountBank/deleteBankCard", a::deleteCard);
        s.route("/api/app/recharge/rechargeIndex", a::rechargeIndex);
        s.route("/api/app/recharge/recharge", a::recharge);
        s.route("/api/app/recharge/rechargeOk", a::rechargeOk);
        s.route("/api/app/recharge/getRechargeOk", a::rechargeStatus);
        s.route("/api/app/draw/drawIndex", a::drawIndex);
        s.route("/api/app/draw/appDraw", a::draw);
        s.route("/stub/pay", a::stubPay);
    }

    // ---- the SMS stand-in ----

    private String sendSms(String mobile) {
        String code = String.format("%06d", st.random.nextInt(1_000_000));
        st.lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " code " + code);
        System.out.flush();
        return code;
    }

    // ---- the stand-in bank ----

    static boolean luhn(String no) {
        if (no == null || !no.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String bankName(String no) {
        if (no.startsWith("622848")) return "中国农业银行";
        if (no.startsWith("621700")) return "中国建设银行";
        if (no.startsWith("622202")) return "中国工商银行";
        if (no.startsWith("621483")) return "招商银行";
        return "银联借记卡";
    }

    private static Map<String, Object> cardJson(State.Card c) {
        return map("id", c.id, "bankName", c.bankName, "shortCardNo", c.cardNo.substring(c.cardNo.length() - 4),
                "bindCardAgrNo", c.bindCardAgrNo);
    }

    private Object cards(StubServer.Req r) {
        State.User u = server.needUser(r);
        List<Object> out = new ArrayList<>();
        for (State.Card c : u.cards) out.add(cardJson(c));
        return ok(out);
    }

    /** Step 1 of binding: the bank checks the card and sends a code to its reserved mobile. */
    private Object addCard(StubServer.Req r) {
        State.User u = server.needUser(r);
        if (!u.realName) throw fail(1, "请先完成实名认证");
        String no = r.param("bankCardNo"), mobile = r.param("mobile");
        if (!luhn(no)) throw fail(1, "银行卡号不正确");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw fail(1, "预留手机号不正确");
        for (State.Card c : u.cards) if (c.cardNo.equals(no)) throw fail(1, "该银行卡已绑定");
        State.Card c = new State.Card();
        c.cardNo = no;
        c.mobile = mobile;
        c.bankName = bankName(no);
        String orderId = "BC" + st.digits(12);
        st.pendingCards.put(orderId, c);
        st.pendingCodes.put("card:" + orderId, sendSms(mobile));
        return ok(orderId);
    }

    /** Step 2: the code sent for that order binds the card. */
    private Object submitCard(StubServer.Req r) {
        State.User u = server.needUser(r);
        String orderId = r.param("ncountOrderId");
        State.Card c = orderId == null ? null : st.pendingCards.get(orderId);
        if (c == null || !c.cardNo.equals(r.param("bankCardNo"))) throw fail(1, "绑卡订单不存在");
        String code = r.param("smsCode");
        if (code == null || !code.equals(st.pendingCodes.get("card:" + orderId))) throw fail(1, "验证码错误");
        st.pendingCards.remove(orderId);
        st.pendingCodes.remove("card:" + orderId);
        for (State.Card b : u.cards) if (b.cardNo.equals(c.cardNo)) throw fail(1, "该银行卡已绑定");
        c.id = st.nextId++;
        c.bindCardAgrNo = "AGR" + st.randomHex(8);
        u.cards.add(c);
        return ok(null);
    }

    private Object deleteCard(StubServer.Req r) {
        State.User u = server.needUser(r);
        String id = r.param("id");
        if (id == null || !u.cards.removeIf(c -> String.valueOf(c.id).equals(id))) throw fail(1, "银行卡不存在");
        return ok(null);
    }

    private static State.Card card(State.User u, String agrNo) {
        for (State.Card c : u.cards) if (c.bindCardAgrNo.equals(agrNo)) return c;
        throw fail(1, "请选择银行卡");
    }

    /** The amount (fen) of an offered label such as "100元", else an error. */
    private static long amountOf(long[] offered, String label) {
        for (long y : offered) if ((y + "元").equals(label)) return y * 100;
        throw fail(1, "金额不正确");
    }

    private State.Order newOrder(State.User u, State.Card c, int type, long amountFen) {
        State.Order o = new State.Order();
        o.bizNo = (type == 1 ? "RC" : "WD") + st.digits(16);
        o.type = type;
        o.amountFen = amountFen;
        o.time = System.currentTimeMillis();
        o.user = u;
        o.card = c;
        st.orders.add(o);
        return o;
    }

    private State.Order order(State.User u, String bizNo) {
        for (State.Order o : st.orders) if (o.bizNo.equals(bizNo) && o.user == u) return o;
        throw fail(1, "订单不存在");
    }

    // ---- recharge ----

    private Object rechargeIndex(StubServer.Req r) {
        server.needUser(r);
        List<Object> list = new ArrayList<>();
        for (long y : RECHARGE_YUAN) list.add(map("businessType", y + "元", "amount", y * 100, "rate", 0));
        return ok(map("rechargeAmountList", list));
    }

    /** Creates the order and sends the SMS code to the card's reserved mobile. */
    private Object recharge(StubServer.Req r) {
        State.User u = server.needUser(r);
        long amount = amountOf(RECHARGE_YUAN, r.param("businessType"));
        State.Card c = card(u, r.param("cardAgrNo"));
        WalletApi.checkPayPassword(u, r.param("password"));
        State.Order o = newOrder(u, c, 1, amount);
        o.status = "WAITING_SMS";
        o.smsCode = sendSms(c.mobile);
        return ok(map("bizNo", o.bizNo));
    }

    /** The code confirms the order; the payment channel then holds it as PAYING. */
    private Object rechargeOk(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order o = order(u, r.param("orderId"));
        if (!"WAITING_SMS".equals(o.status)) throw fail(1, "订单状态不正确");
        String code = r.param("smsCode");
        if (code == null || !code.equals(o.smsCode)) throw fail(1, "验证码错误");
        o.status = "PAYING";
        o.time = System.currentTimeMillis();
        return ok(null);
    }

    /** SUCCESS once paid, else PAYING. */
    private Object rechargeStatus(StubServer.Req r) {
        State.User u = server.needUser(r);
        State.Order o = order(u, r.param("orderId"));
        return ok("SUCCESS".equals(o.status) ? "SUCCESS" : "PAYING");
    }

    /**
     * Test hook, the payment channel's "paid" notice: marks the confirmed recharge with this bizNo
     * (or else the latest confirmed one of the account with this mobile) paid and credits it.
     */
    private Object stubPay(StubServer.Req r) {
        String bizNo = r.param("bizNo"), mobile = r.param("mobile");
        State.Order found = null;
        for (State.Order o : st.orders) {
            if (o.type == 1 && "PAYING".equals(o.status)
                    && (bizNo != null ? o.bizNo.equals(bizNo) : o.user.mobile.equals(mobile))) found = o;
        }
        if (found == null) throw fail(1, "没有待支付的充值");
        found.status = "SUCCESS";
        found.time = System.currentTimeMillis();
        found.user.balanceFen += found.amountFen;
        ImContactApi.postRechargeNotice(st, found.user, found.amountFen);
        return ok(map("bizNo", found.bizNo));
    }

    // ---- withdrawal ----

    private Object drawIndex(StubServer.Req r) {
        State.User u = server.needUser(r);
        List<Object> list = new ArrayList<>();
        for (long y : DRAW_YUAN) list.add(map("businessType", y + "元", "amount", y * 100, "rate", DRAW_RATE));
        return ok(map("drawAmountList", list, "balanceAmount", u.balanceFen));
    }

    /** Takes the amount from the balance; the card receives it less the fee. */
    private Object draw(StubServer.Req r) {
        State.User u = server.needUser(r);
        long amount = amountOf(DRAW_YUAN, r.param("businessType"));
        State.Card c = card(u, r.param("cardAgrNo"));
        WalletApi.checkPayPassword(u, r.param("password"));
        if (amount > u.balanceFen) throw fail(1, "零钱余额不足");
        u.balanceFen -= amount;
        State.Order o = newOrder(u, c, 2, amount);
        o.feeFen = Math.round(amount * DRAW_RATE) + DRAW_FIXED_FEE_FEN;
        o.status = "SUCCESS";
        return ok(null);
    }
}
