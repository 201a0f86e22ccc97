// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.InvocationFuture: only the members the app calls.
package com.netease.nimlib.sdk;

/** A pending SDK request; the callback runs on the main thread once the request ends. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
