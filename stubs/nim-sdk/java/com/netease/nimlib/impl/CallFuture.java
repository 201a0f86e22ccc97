// Stand-in internals of the IM SDK (no vendor counterpart): the future behind every service call.
package com.netease.nimlib.impl;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

import okhttp3.Call;

/**
 * Completed from any thread; the callback always runs on the main thread, once, and never after
 * abort(). A callback set after completion still receives the outcome.
 */
public final class CallFuture<T> implements AbortableFuture<T> {

    private RequestCallback<T> callback;
    private Call call;
    private boolean done;
    private boolean delivered;
    private boolean aborted;
    private int code;
    private T result;
    private Throwable error;

    /** Runs the task on the main thread (as the SDK does with every callback). */
    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
            if (!done) {
                return;
            }
        }
        runOnMain(this::deliver);
    }

    @Override
    public boolean abort() {
        Call c;
        synchronized (this) {
            if (aborted || delivered) {
                return false;
            }
            aborted = true;
            c = call;
        }
        if (c != null) {
            c.cancel();
        }
        return true;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    /** The HTTP call to cancel on abort(). */
    void setCall(Call c) {
        boolean cancel;
        synchronized (this) {
            call = c;
            cancel = aborted;
        }
        if (cancel) {
            c.cancel();
        }
    }

    public void succeed(T value) {
        finish(200, value, null);
    }

    public void fail(int failCode) {
        finish(failCode, null, null);
    }

    public void error(Throwable t) {
        finish(0, null, t);
    }

    private void finish(int c, T value, Throwable t) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            code = c;
            result = value;
            error = t;
            if (callback == null) {
                return;
            }
        }
        runOnMain(this::deliver);
    }

    private void deliver() {
        RequestCallback<T> cb;
        synchronized (this) {
            if (delivered || aborted || callback == null) {
                return;
            }
            delivered = true;
            cb = callback;
        }
        if (error != null) {
            cb.onException(error);
        } else if (code == 200) {
            cb.onSuccess(result);
        } else {
            cb.onFailed(code);
        }
    }
}
