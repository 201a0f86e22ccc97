// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.RequestCallbackWrapper: only the members the app calls.
package com.netease.nimlib.sdk;

/** Folds the three outcomes into one: success = 200, failure = its code, exception = 1000. */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(200, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
