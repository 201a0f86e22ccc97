// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the backend's login, register and account calls, the SMS gateway (each code it
// "sends" is printed to the console) and the stand-in test hooks under /stub/.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** /api/app/login/..., /api/app/account/accountIndex, /stub/sms, /stub/publicKey. */
final class AccountApi {
    private final StubServer server;
    private final State st;

    private AccountApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        AccountApi a = new AccountApi(s);
        s.route("/api/app/login/sendVerifyCode", a::sendVerifyCode);
        s.route("/api/app/login/verifyCodeRegister", a::register);
        s.route("/api/app/login/verifyCodeLogin", a::codeLogin);
        s.route("/api/app/login/password", a::passwordLogin);
        s.route("/api/app/account/accountIndex", a::accountIndex);
        s.route("/stub/sms", a::stubSms);
        s.route("/stub/publicKey", a::stubPublicKey);
    }

    private Object sendVerifyCode(StubServer.Req r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw fail(1, "请输入正确的手机号");
        String code = String.format("%06d", st.random.nextInt(1_000_000));
        st.pendingCodes.put(mobile, code);
        st.lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " code " + code);
        System.out.flush();
        return ok(null);
    }

    /** Checks the code sent to the mobile; it is used up only when {@code consume}. */
    private void checkCode(String mobile, String code, boolean consume) {
        if (mobile == null || code == null || !code.equals(st.pendingCodes.get(mobile))) throw fail(1, "验证码错误");
        if (consume) st.pendingCodes.remove(mobile);
    }

    private Object register(StubServer.Req r) {
        String mobile = r.param("mobile"), password = r.param("password");
        checkCode(mobile, r.param("verifyCode"), false);
        if (st.usersByMobile.containsKey(mobile)) throw fail(1, "该手机号已注册");
        if (password == null || password.isEmpty()) throw fail(1, "请输入密码");
        checkCode(mobile, r.param("verifyCode"), true);
        return loginReply(st.createUser(mobile, password));
    }

    private Object codeLogin(StubServer.Req r) {
        String mobile = r.param("mobile");
        State.User u = mobile == null ? null : st.usersByMobile.get(mobile);
        if (u == null) throw fail(1, "该手机号未注册");
        checkCode(mobile, r.param("verifyCode"), true);
        return loginReply(u);
    }

    private Object passwordLogin(StubServer.Req r) {
        JsonObject body = r.json();
        if (body.has("key") && body.has("content")) body = decrypt(r.param("key"), r.param("content"));
        String mobile = body.has("mobile") ? body.get("mobile").getAsString() : null;
        String password = body.has("password") ? body.get("password").getAsString() : "";
        State.User u = mobile == null ? null : st.usersByMobile.get(mobile);
        if (u == null) throw fail(1, "该手机号未注册");
        if (!u.passwordHash.equals(State.hash(mobile, password))) throw fail(1, "密码错误");
        return loginReply(u);
    }

    /** key = Base64(RSA(Base64 AES key)), content = Base64(AES/ECB(JSON)); returns the JSON. */
    private JsonObject decrypt(String key, String content) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, st.rsa.getPrivate());
            String aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(key)), StandardCharsets.UTF_8);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey.trim()), "AES"));
            byte[] json = aes.doFinal(Base64.getDecoder().decode(content));
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw fail(1, "登录信息解密失败");
        }
    }

    /** The login reply: a new access token and the account's data. */
    private Map<String, Object> loginReply(State.User u) {
        Map<String, Object> m = ok(map("axCode", u.axCode, "imToken", u.imToken, "realName", u.realName,
                "realname", u.realname, "idCardNo", u.idCardNo, "mobile", u.mobile, "txNo", u.txNo));
        m.put("token", st.newToken(u));
        return m;
    }

    private Object accountIndex(StubServer.Req r) {
        State.User u = server.needUser(r);
        boolean set = u.payPassword != null && !u.payPassword.isEmpty();
        return ok(map("setPayPassword", set, "balanceAmount", u.balanceFen));
    }

    private Object stubPublicKey(StubServer.Req r) {
        String key = Base64.getEncoder().encodeToString(st.rsa.getPublic().getEncoded());
        return map("errorCode", 0, "errorStr", "", "publicKey", key);
    }

    private Object stubSms(StubServer.Req r) {
        String code = st.lastCodes.get(String.valueOf(r.param("mobile")));
        if (code == null) throw fail(404, "没有发送过验证码");
        return map("errorCode", 0, "errorStr", "", "code", code);
    }
}
