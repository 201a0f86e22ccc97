// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the settings screens' calls: account removal, the update check (the latest version is a setting of
// the server: system property stub.latestVersion, default 1.0.0, or the test hook below).
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

/** /api/app/user/cancelAccount, /api/app/version/checkVersion, /stub/latestVersion. */
final class SettingsApi {
    private final StubServer server;
    private final State st;

    private SettingsApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        SettingsApi a = new SettingsApi(s);
        s.route("/api/app/user/cancelAccount", a::cancelAccount);
        s.route("/api/app/version/checkVersion", a::checkVersion);
        s.route("/stub/latestVersion", a::stubLatestVersion);
    }

    /** Removes the signed-in account: its login, every token and its IM user record. */
    private Object cancelAccount(StubServer.Req r) {
        State.User u = server.needUser(r);
        st.usersByMobile.remove(u.mobile);
        st.usersByToken.values().removeIf(x -> x == u);
        st.imUsers.remove(u.axCode);
        return ok(null);
    }

    private Object checkVersion(StubServer.Req r) {
        server.needUser(r);
        if (!"ANDROID".equals(r.param("type"))) throw fail(1, "未知的客户端类型");
        return ok(st.latestVersion);
    }

    /** Sets the latest version the update check answers with. */
    private Object stubLatestVersion(StubServer.Req r) {
        String v = r.param("version");
        if (v == null || !v.matches("\\d+(\\.\\d+)*")) throw fail(1, "版本号格式错误");
        st.latestVersion = v;
        return map("errorCode", 0, "errorStr", "");
    }
}
