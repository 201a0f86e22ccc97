// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.AbortableFuture: only the members the app calls.
package com.netease.nimlib.sdk;

/** A pending SDK request that can be abandoned: after abort() no callback runs. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Returns true when the request was still pending. */
    boolean abort();
}
