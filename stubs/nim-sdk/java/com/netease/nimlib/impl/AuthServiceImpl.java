// Stand-in internals of the IM SDK (no vendor counterpart): AuthService. Sign-in is local: any non-empty
// account and token succeed.
package com.netease.nimlib.impl;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class AuthServiceImpl implements AuthService {

    private static volatile int kickedClientType;
    private static volatile int kickedCustomClientType;

    /** Records the client that kicked this device off (0, 0 = none). */
    public static void setKicked(int clientType, int customClientType) {
        kickedClientType = clientType;
        kickedCustomClientType = customClientType;
    }

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final CallFuture<LoginInfo> future = new CallFuture<>();
        CallFuture.runOnMain(() -> {
            if (future.isAborted()) {
                return;
            }
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                future.fail(302);
                return;
            }
            UserServiceImpl.clearCache();
            ImCloud.setAccount(info.getAccount());
            future.succeed(info);
        });
        return future;
    }

    @Override
    public void logout() {
        ImCloud.setAccount(null);
        UserServiceImpl.clearCache();
    }

    @Override
    public int getKickedClientType() {
        return kickedClientType;
    }

    @Override
    public int getKickedCustomClientType() {
        return kickedCustomClientType;
    }
}
