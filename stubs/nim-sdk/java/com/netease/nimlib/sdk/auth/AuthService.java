// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.auth.AuthService: only the members the app calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Signs in; any non-empty account and token succeed (else onFailed(302)). */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** The client type that kicked this device off; 0 when none. */
    int getKickedClientType();

    /** The custom client type that kicked this device off; 0 when none. */
    int getKickedCustomClientType();
}
