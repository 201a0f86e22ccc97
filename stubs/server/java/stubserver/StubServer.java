// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: start/stop on 127.0.0.1, routing, JSON helpers, token check.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: start/stop, routing table (path -> handler), JSON helpers, token check. */
public final class StubServer {
    /** A route's code; returns a Map/object to send as JSON, or a {@link Raw} to send as bytes. */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A reply sent as raw bytes with a content type. */
    public record Raw(String type, byte[] bytes) {}

    /** Thrown by handlers to answer with an error reply. */
    public static final class Fail extends RuntimeException {
        final Object reply; final int status;
        Fail(Object reply, int status) { super(null, null, false, false); this.reply = reply; this.status = status; }
    }

    static final Gson GSON = new Gson();
    private static StubServer running;

    final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        AccountApi.register(this);
        ImApi.register(this);
        WalletApi.register(this);
        SettingsApi.register(this);
        ImContactApi.register(this);
        UserApi.register(this);
        ShopApi.register(this);
        BankApi.register(this);
        BillApi.register(this);
        ImTeamManageApi.register(this);
        CollectApi.register(this);
        RedPacketApi.register(this);
    }

    /** Starts on 127.0.0.1:port, or returns the instance already running in this JVM. */
    public static synchronized StubServer start(int port) {
        if (running == null) {
            try {
                StubServer s = new StubServer(port);
                s.http.start();
                running = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(Integer.getInteger("stub.port", 18080));
        System.out.println("[stub] listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** Routes one exact path (any HTTP method). */
    void route(String path, Handler h) { routes.put(path, h); }

    /** Routes every path that starts with the prefix. */
    void routePrefix(String prefix, Handler h) { prefixRoutes.put(prefix, h); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler h = routes.get(path);
        if (h == null) {
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) { h = e.getValue(); break; }
            }
        }
        boolean im = path.startsWith("/im/");
        Object out;
        int status = 200;
        try {
            if (h == null) throw fail(404, "接口不存在", 404);
            Req r = new Req(ex, path);
            synchronized (state) {
                if (im && !path.equals("/im/auth/login")) ImApi.checkSignIn(state, r);
                out = h.handle(r);
            }
        } catch (Fail f) {
            out = f.reply;
            status = f.status;
        } catch (Exception e) {
            e.printStackTrace();
            out = im ? map("code", 500) : map("errorCode", 500, "errorStr", "服务器错误");
        }
        byte[] bytes;
        String type;
        if (out instanceof Raw raw) {
            bytes = raw.bytes();
            type = raw.type();
        } else {
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    // ---- JSON helpers ----

    /** An ordered map from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The backend's success reply: {errorCode:0, errorStr:""}, plus results if not null. */
    static Map<String, Object> ok(Object results) {
        Map<String, Object> m = map("errorCode", 0, "errorStr", "");
        if (results != null) m.put("results", results);
        return m;
    }

    /** A backend error reply (HTTP 200). */
    static Fail fail(int errorCode, String errorStr) { return fail(errorCode, errorStr, 200); }

    static Fail fail(int errorCode, String errorStr, int status) {
        return new Fail(map("errorCode", errorCode, "errorStr", errorStr), status);
    }

    /** An IM cloud error reply {code:N} (HTTP 200). */
    static Fail imFail(int code) { return new Fail(map("code", code), 200); }

    /** The signed-in backend user of the request's `token` header, else error 1100902. */
    State.User needUser(Req r) {
        State.User u = state.usersByToken.get(r.header("token"));
        if (u == null) throw fail(1100902, "登录失效");
        return u;
    }

    /** One request: path, query parameters, headers, body (raw and as a JSON object). */
    public static final class Req {
        final String path;
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        private JsonObject json;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            this.path = path;
            this.body = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i);
                    String v = i < 0 ? "" : pair.substring(i + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** The body as a JSON object (empty when there is no body). */
        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw path.startsWith("/im/") ? imFail(414) : fail(400, "请求格式错误");
                }
            }
            return json;
        }

        /** A parameter from the query string, else from the JSON body; null if absent. */
        String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A list-of-strings parameter from the JSON body (a single string counts as one item). */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            JsonElement e = json().get(name);
            if (e == null || e.isJsonNull()) return out;
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
            else out.add(e.getAsString());
            return out;
        }
    }
}
