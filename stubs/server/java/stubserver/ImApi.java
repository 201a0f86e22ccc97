// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the /im/... calls made by the IM SDK stand-in (stubs/nim-sdk). The header `account`
// names the signed-in IM account; replies are {code:200, ...} or {code:4xx}.
package stubserver;

import static stubserver.StubServer.imFail;
import static stubserver.StubServer.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /im/auth/login, /im/auth/status, /im/user/get, /im/user/update, /im/nos/upload, /im/nos/file/{id}. */
final class ImApi {
    private final StubServer server;
    private final State st;

    private ImApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        ImApi a = new ImApi(s);
        s.route("/im/auth/login", a::login);
        s.route("/im/auth/status", r -> map("code", 200));
        s.route("/im/user/get", a::userGet);
        s.route("/im/user/update", a::userUpdate);
        s.route("/im/nos/upload", a::upload);
        s.routePrefix("/im/nos/file/", a::download);
    }

    /**
     * Signs a client in; it replaces the client the account had signed in, which is kicked off at its
     * next call. That client signing in again (headers `account`, `session` of the current sign-in) keeps it.
     */
    private Object login(StubServer.Req r) {
        String account = r.param("account");
        if (account == null || account.isEmpty()) throw imFail(414);
        State.SignIn s = st.signIns.get(account);
        if (s != null && account.equals(r.header("account")) && s.session().equals(r.header("session"))) {
            return map("code", 200, "session", s.session());
        }
        try {
            s = new State.SignIn(st.randomHex(12), Integer.parseInt(r.param("clientType")), Integer.parseInt(r.param("customClientType")));
        } catch (NumberFormatException x) {
            throw imFail(414);
        }
        st.signIns.put(account, s);
        return map("code", 200, "session", s.session());
    }

    /** A call made under a replaced sign-in (header `session`) is answered 417 with the types of the client that replaced it. */
    static void checkSignIn(State st, StubServer.Req r) {
        String session = r.header("session");
        State.SignIn now = session == null ? null : st.signIns.get(r.header("account"));
        if (now != null && !now.session().equals(session)) {
            throw new StubServer.Fail(map("code", 417, "clientType", now.clientType(), "customClientType", now.customClientType()), 200);
        }
    }

    private Object userGet(StubServer.Req r) {
        List<State.ImUser> users = new ArrayList<>();
        for (String acc : r.list("accounts")) {
            State.ImUser u = st.imUsers.get(acc);
            if (u != null) users.add(u);
        }
        return map("code", 200, "users", users);
    }

    private Object userUpdate(StubServer.Req r) {
        State.ImUser u = st.imUsers.get(r.header("account"));
        if (u == null) throw imFail(404);
        JsonElement f = r.json().get("fields");
        if (f == null || !f.isJsonObject()) throw imFail(414);
        for (Map.Entry<String, JsonElement> e : ((JsonObject) f).entrySet()) {
            String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            switch (e.getKey()) {
                case "name" -> u.name = v;
                case "avatar" -> u.avatar = v;
                case "sign" -> u.sign = v;
                case "email" -> u.email = v;
                case "birthday" -> u.birthday = v;
                case "mobile" -> u.mobile = v;
                case "extension" -> u.extension = v;
                case "gender" -> {
                    try { u.gender = Integer.parseInt(v.trim()); } catch (NumberFormatException x) { throw imFail(414); }
                    if (u.gender < 0 || u.gender > 2) throw imFail(414);
                }
                default -> { } // unknown fields are ignored
            }
        }
        return map("code", 200);
    }

    private Object upload(StubServer.Req r) {
        if (r.body.length == 0) throw imFail(414);
        String type = r.header("Content-Type");
        String id = st.randomHex(12);
        st.files.put(id, new StubServer.Raw(type == null ? "application/octet-stream" : type, r.body));
        return map("code", 200, "url", server.baseUrl() + "/im/nos/file/" + id);
    }

    private Object download(StubServer.Req r) {
        StubServer.Raw f = st.files.get(r.path.substring("/im/nos/file/".length()));
        if (f == null) throw new StubServer.Fail(map("code", 404), 404);
        return f;
    }
}
