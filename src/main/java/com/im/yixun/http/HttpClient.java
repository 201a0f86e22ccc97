/*
 * One shared OkHttpClient sends every backend call asynchronously, with a 15 s connect timeout and
 * a 30 s read timeout. The public methods only build a Request: a JSON body from Gson, query
 * parameters, and an optional token header. Every one of them ends in enqueue, which calls failed
 * on a transport error and otherwise calls success with the response still open. The response is
 * closed once success returns or throws.
 */
package com.im.yixun.http;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend's HTTP client. Bodies are JSON; the access token travels in the "token" header.
 * Callbacks run on OkHttp's worker thread with the response still unread.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Created lazily under the class lock in getInstance, so all callers share one client and its
     * connection pool.
     */
    private static HttpClient instance;

    private final OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void post(String url, HashMap<String, String> params, MyCallback callback) {
        enqueue(new Request.Builder().url(url).post(json(params)).build(), callback);
    }

    /**
     * Encrypted form: the AES-encrypted content and the RSA-encrypted AES key, both Base64.
     */
    public void post(String url, String content, String key, MyCallback callback) {
        // The two strings are sent as a JSON object with fields "content" and "key" through the
        // plain post above.
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("key", key);
        post(url, params, callback);
    }

    public void getWithHeader(String url, HashMap<String, String> params, String token, MyCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // A null token is sent as an empty "token" header, so the header is always present;
        // postWithHeader and postWithHeader2 do the same.
        enqueue(new Request.Builder().url(builder.build()).header("token", token == null ? "" : token).get().build(), callback);
    }

    public void postWithHeader(String url, Map<String, Object> params, String token, MyCallback callback) {
        enqueue(new Request.Builder().url(url).header("token", token == null ? "" : token).post(json(params)).build(), callback);
    }

    /** POST with the token header; a String body is sent as it is, any other as its JSON. */
    public void postWithHeader2(String url, Object body, String token, MyCallback callback) {
        // A String is taken as ready-made JSON and bypasses Gson, because Gson would turn it into
        // a quoted JSON string.
        RequestBody content = body instanceof String ? RequestBody.create((String) body, JSON) : json(body);
        enqueue(new Request.Builder().url(url).header("token", token == null ? "" : token).post(content).build(), callback);
    }

    private static RequestBody json(Object params) {
        // A null body becomes "{}", since an empty HashMap serializes to an empty JSON object.
        return RequestBody.create(new Gson().toJson(params == null ? new HashMap<>() : params), JSON);
    }

    private void enqueue(Request request, final MyCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures arrive here. A response with an HTTP error status still
                // goes to success, which has to check it.
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed in finally, so callbacks must read the body inside
                // success; a read posted to another thread would find it closed.
                try {
                    callback.success(response);
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface MyCallback {
        void success(Response response) throws IOException;

        void failed(IOException e);
    }
}
