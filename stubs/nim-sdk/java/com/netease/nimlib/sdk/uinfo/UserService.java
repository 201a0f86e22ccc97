// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.uinfo.UserService: only the members the app calls.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

public interface UserService {
    /** The locally cached profile of the account, or null when it was never fetched. */
    NimUserInfo getUserInfo(String account);

    /** Fetches the profiles from the IM cloud and refreshes the local cache. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    /** Updates fields of the signed-in account's profile (the cached copy too). */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
