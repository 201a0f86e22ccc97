// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.uinfo.model.UserInfo: only the members the app calls.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
