// Stand-in internals of the IM SDK (no vendor counterpart): HTTP to the IM cloud stand-in (stubs/server)
// and the signed-in account and sign-in.
package com.netease.nimlib.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs to {@code stub.server} (default http://127.0.0.1:{stub.port|18080}) with the header
 * {@code account} (and {@code session}, this client's sign-in); the reply {code:200,...} succeeds,
 * another code fails with it, a network or reply error is an exception. The code {@link #KICKED}
 * says that another client's sign-in has replaced this one's.
 */
public final class ImCloud {

    private static final OkHttpClient HTTP = new OkHttpClient();
    /** Message sends: one at a time, in the order made, as over the SDK's single link (they keep their order). */
    private static final OkHttpClient IN_ORDER = HTTP.newBuilder().dispatcher(new Dispatcher()).build();
    static {
        IN_ORDER.dispatcher().setMaxRequests(1);
    }
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int KICKED = 417;

    private static volatile String account;
    private static volatile String session;
    private static volatile File storageDir = new File(System.getProperty("java.io.tmpdir"), "nim");

    private ImCloud() {
    }

    /** The signed-in IM account, null when signed out. */
    public static String account() {
        return account;
    }

    public static synchronized void setAccount(String acc) {
        account = acc;
    }

    /** This client's sign-in on the IM cloud, null when signed out. */
    static String session() {
        return session;
    }

    /** Sets the account and its sign-in together, so no call goes out with one's and the other's. */
    static synchronized void setSignIn(String acc, String s) {
        account = acc;
        session = s;
    }

    private static synchronized Request.Builder request(String path, RequestBody body) {
        Request.Builder b = new Request.Builder().url(baseUrl() + path).post(body);
        if (account != null) {
            b.header("account", account);
        }
        if (session != null) {
            b.header("session", session);
        }
        return b;
    }

    /** Where the SDK keeps downloaded files (set at init to the app's files folder). */
    public static File storageDir() {
        return storageDir;
    }

    public static void setStorageDir(File dir) {
        storageDir = dir;
    }

    public static String baseUrl() {
        String url = System.getProperty("stub.server");
        if (url == null || url.isEmpty()) {
            url = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Turns a {code:200} reply into the result; runs on the HTTP thread. */
    public interface Reader<T> {
        T read(JsonObject reply) throws Exception;
    }

    public static <T> CallFuture<T> postJson(String path, JsonObject body, Reader<T> reader) {
        return post(path, RequestBody.create(body.toString(), JSON), reader);
    }

    /**
     * The same call made at once on the calling thread (the SDK's "Block" queries and its local
     * lists, which the real SDK reads from its synced database); null on any failure.
     */
    public static <T> T postJsonSync(String path, JsonObject body, Reader<T> reader) {
        try (Response r = HTTP.newCall(request(path, RequestBody.create(body.toString(), JSON)).build()).execute()) {
            JsonElement e = JsonParser.parseString(r.body() == null ? "" : r.body().string());
            JsonObject json = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (code(r.request(), json) != 200) {
                return null;
            }
            return reader.read(json);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The reply's code (0 when it has none); a kick-out is handed to AuthServiceImpl first. */
    private static int code(Request request, JsonObject reply) {
        int code = reply != null && reply.has("code") ? reply.get("code").getAsInt() : 0;
        if (code == KICKED) {
            AuthServiceImpl.kicked(request.header("session"), reply);
        }
        return code;
    }

    public static <T> CallFuture<T> postJsonInOrder(String path, JsonObject body, Reader<T> reader) {
        return post(IN_ORDER, path, RequestBody.create(body.toString(), JSON), reader);
    }

    public static <T> CallFuture<T> post(String path, RequestBody body, Reader<T> reader) {
        return post(HTTP, path, body, reader);
    }

    private static <T> CallFuture<T> post(OkHttpClient client, String path, RequestBody body, Reader<T> reader) {
        final CallFuture<T> future = new CallFuture<>();
        Request request;
        try {
            request = request(path, body).build();
        } catch (RuntimeException e) {
            future.error(e);
            return future;
        }
        Call call = client.newCall(request);
        future.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                future.error(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    JsonObject json = null;
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (e.isJsonObject()) {
                            json = e.getAsJsonObject();
                        }
                    } catch (RuntimeException ignored) {
                        // not JSON
                    }
                    if (json == null || !json.has("code")) {
                        if (r.isSuccessful()) {
                            future.error(new IOException("bad reply from the IM cloud: " + text));
                        } else {
                            future.fail(r.code());
                        }
                        return;
                    }
                    int code = code(c.request(), json);
                    if (code != 200) {
                        future.fail(code);
                        return;
                    }
                    future.succeed(reader.read(json));
                } catch (Exception e) {
                    future.error(e);
                }
            }
        });
        return future;
    }
}
