// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.Observer: only the members the app calls.
package com.netease.nimlib.sdk;

/** Receives an SDK event on the main thread. */
public interface Observer<T> {
    void onEvent(T t);
}
