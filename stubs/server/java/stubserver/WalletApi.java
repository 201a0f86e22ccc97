// Stand-in for the app's backend (stubs/server), in memory only.
// This part: the wallet account calls (pay password, real-name check) and the ID verification
// service behind the real-name check (it accepts a well-formed name and an ID number whose check
// character is right). The balance lives on State.User in fen; /stub/balance is a test hook.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

/** /api/app/account/{initPayPassword, setPayPassword, payPasswordVerify, getSmsForgetPayPassword, forgetPayPassword, realName}. */
final class WalletApi {
    private final StubServer server;
    private final State st;

    private WalletApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        WalletApi a = new WalletApi(s);
        s.route("/api/app/account/initPayPassword", a::initPayPassword);
        s.route("/api/app/account/setPayPassword", a::changePayPassword);
        s.route("/api/app/account/payPasswordVerify", a::verifyPayPassword);
        s.route("/api/app/account/getSmsForgetPayPassword", a::findPayPasswordSms);
        s.route("/api/app/account/forgetPayPassword", a::findPayPassword);
        s.route("/api/app/account/realName", a::realName);
        s.route("/stub/balance", a::stubBalance);
    }

    private static String payHash(State.User u, String password) { return State.hash(u.axCode, "pay:" + password); }

    private static boolean hasPayPassword(State.User u) { return u.payPassword != null && !u.payPassword.isEmpty(); }

    private static String newPayPassword(String password) {
        if (password == null || !password.matches("\\d{6}")) throw fail(1, "支付密码须为6位数字");
        return password;
    }

    private Object initPayPassword(StubServer.Req r) {
        State.User u = server.needUser(r);
        if (hasPayPassword(u)) throw fail(1, "支付密码已设置");
        u.payPassword = payHash(u, newPayPassword(r.param("password")));
        return ok(null);
    }

    static void checkPayPassword(State.User u, String password) {
        if (!hasPayPassword(u)) throw fail(1, "请先设置支付密码");
        if (password == null || !u.payPassword.equals(payHash(u, password))) throw fail(1, "支付密码错误");
    }

    private Object verifyPayPassword(StubServer.Req r) {
        State.User u = server.needUser(r);
        checkPayPassword(u, r.param("password"));
        return ok(null);
    }

    private Object changePayPassword(StubServer.Req r) {
        State.User u = server.needUser(r);
        checkPayPassword(u, r.param("oldPassword"));
        u.payPassword = payHash(u, newPayPassword(r.param("newPassword")));
        return ok(null);
    }

    /** Sends a code to the account's mobile when the ID number is the verified one. */
    private Object findPayPasswordSms(StubServer.Req r) {
        State.User u = server.needUser(r);
        if (!u.realName) throw fail(1, "请先完成实名认证");
        String idCard = r.param("idCard");
        if (idCard == null || !idCard.equalsIgnoreCase(u.idCardNo)) throw fail(1, "证件号与实名信息不符");
        String code = String.format("%06d", st.random.nextInt(1_000_000));
        st.pendingCodes.put("pay:" + u.mobile, code);
        st.lastCodes.put(u.mobile, code);
        System.out.println("[sms] " + u.mobile + " code " + code);
        System.out.flush();
        return ok(null);
    }

    private Object findPayPassword(StubServer.Req r) {
        State.User u = server.needUser(r);
        String code = r.param("smsCode");
        if (code == null || !code.equals(st.pendingCodes.get("pay:" + u.mobile))) throw fail(1, "验证码错误");
        String password = newPayPassword(r.param("newPassword"));
        st.pendingCodes.remove("pay:" + u.mobile);
        u.payPassword = payHash(u, password);
        return ok(null);
    }

    /** The ID verification stand-in: a 2-15 character Chinese name and a valid 18-character ID number. */
    private Object realName(StubServer.Req r) {
        State.User u = server.needUser(r);
        String name = r.param("userName"), certNo = r.param("certNo");
        if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) throw fail(1, "姓名格式不正确");
        if (!validIdNumber(certNo)) throw fail(1, "身份证号码与姓名不匹配");
        u.realName = true;
        u.realname = name;
        u.idCardNo = certNo.toUpperCase();
        return ok(null);
    }

    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Test hook: sets the balance (fen) of the account with this mobile. */
    private Object stubBalance(StubServer.Req r) {
        State.User u = st.usersByMobile.get(String.valueOf(r.param("mobile")));
        if (u == null) throw fail(404, "没有这个用户");
        u.balanceFen = Long.parseLong(r.param("fen"));
        return map("errorCode", 0, "errorStr", "");
    }
}
