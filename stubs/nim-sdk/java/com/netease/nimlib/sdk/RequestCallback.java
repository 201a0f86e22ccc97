// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.RequestCallback: only the members the app calls.
package com.netease.nimlib.sdk;

/** The result of an asynchronous SDK request, delivered on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
