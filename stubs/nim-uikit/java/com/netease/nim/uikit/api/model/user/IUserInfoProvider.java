// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.api.model.user.IUserInfoProvider:
// only the members the app calls.
package com.netease.nim.uikit.api.model.user;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface IUserInfoProvider<T extends UserInfo> {
    /** The cached profile, or null when it is not cached yet. */
    T getUserInfo(String account);

    /** Fetches the profile; the callback runs on the main thread. */
    void getUserInfoAsync(String account, SimpleCallback<T> callback);
}
