// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.auth.LoginInfo: only the members the app calls.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/** The IM account and token to sign in with. */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String account;
    private final String token;
    private final String appKey;
    private final int customClientType;

    public LoginInfo(String account, String token, String appKey, int customClientType) {
        this.account = account;
        this.token = token;
        this.appKey = appKey;
        this.customClientType = customClientType;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getCustomClientType() {
        return customClientType;
    }
}
