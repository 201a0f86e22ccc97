// Stand-in for the app's backend (stubs/server), in memory only.
// This part: the backend's user look-up calls.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

/** /api/app/user/getUserInfoTxNo. */
final class UserApi {
    private final StubServer server;
    private final State st;

    private UserApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        UserApi a = new UserApi(s);
        s.route("/api/app/user/getUserInfoTxNo", a::userByTxNo);
    }

    /** The user that has this number (txNo): its IM account and number. */
    private Object userByTxNo(StubServer.Req r) {
        server.needUser(r);
        String txNo = r.param("txNo");
        State.User u = txNo == null ? null : st.userByTxNo(txNo.trim());
        if (u == null) throw fail(1, "用户不存在");
        return ok(map("axCode", u.axCode, "txNo", u.txNo));
    }
}
