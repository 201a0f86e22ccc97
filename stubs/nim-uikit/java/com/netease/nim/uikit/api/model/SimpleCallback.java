// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.api.model.SimpleCallback: only the members the app calls.
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
