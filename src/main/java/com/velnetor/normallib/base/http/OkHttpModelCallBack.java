/*
 * Adapts the app's HTTP callback to typed results. success parses the body with Gson into the
 * subclass's type argument, and failed takes the exception's message. Both post to the main thread
 * before the abstract handlers run.
 */
package com.velnetor.normallib.base.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.im.yixun.http.HttpClient;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * A request's answer read as T (the subclass's type argument) and handed over on the main thread:
 * onSuccess with the model (null when the body is not one), onFail with the failure's text.
 */
public abstract class OkHttpModelCallBack<T> implements HttpClient.MyCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T response);

    public abstract void onFail(String exception);

    @Override
    public void success(Response response) throws IOException {
        // Works only for a direct subclass with a concrete argument: new
        // OkHttpModelCallBack<SendRpResponse>() {} gives SendRpResponse, but a raw subclass makes
        // this cast throw.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T model;
        try {
            // Malformed JSON throws a RuntimeException and yields null; an IOException while
            // reading the body propagates out of success.
            model = new Gson().fromJson(response.body().string(), type);
        } catch (RuntimeException e) {
            model = null;
        }
        final T result = model;
        MAIN.post(() -> onSuccess(result));
    }

    @Override
    public void failed(IOException e) {
        // String.valueOf turns a missing message into the text "null".
        MAIN.post(() -> onFail(String.valueOf(e.getMessage())));
    }
}
