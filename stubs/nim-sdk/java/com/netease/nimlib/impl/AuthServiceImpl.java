// Stand-in internals of the IM SDK (no vendor counterpart): AuthService and AuthServiceObserver. Any
// non-empty account and token sign in; signing in registers this client (an Android phone) with the IM
// cloud stand-in, and a later sign-in of the same account from another client kicks this one off.
package com.netease.nimlib.impl;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AuthServiceImpl implements AuthService, AuthServiceObserver {

    /** This client's type on the IM cloud: Android. */
    private static final int CLIENT_TYPE = 1;
    /** Seconds between two checks of the sign-in while signed in. */
    private static final int POLL_SECONDS = 1;

    private static final List<Observer<StatusCode>> OBSERVERS = new CopyOnWriteArrayList<>();
    private static volatile int kickedClientType;
    private static volatile int kickedCustomClientType;
    private static ScheduledExecutorService poll;

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        // Only a missing account or token fails here, with 302; any other token signs in, whereas
        // the SDK checks the token against the IM server and fails a wrong one.
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            CallFuture<LoginInfo> future = new CallFuture<>();
            future.fail(302);
            return future;
        }
        return signIn(info);
    }

    /** Registers this client as the account's signed-in client; then checks the sign-in until signed out. */
    private static CallFuture<LoginInfo> signIn(final LoginInfo info) {
        JsonObject body = new JsonObject();
        body.addProperty("account", info.getAccount());
        body.addProperty("clientType", CLIENT_TYPE);
        body.addProperty("customClientType", info.getCustomClientType());
        return ImCloud.postJson("/im/auth/login", body, reply -> {
            synchronized (AuthServiceImpl.class) {
                UserServiceImpl.clearCache();
                ImCloud.setSignIn(info.getAccount(), reply.get("session").getAsString());
                if (poll == null) {
                    poll = Executors.newSingleThreadScheduledExecutor(r -> {
                        Thread t = new Thread(r, "nim-status");
                        t.setDaemon(true);
                        return t;
                    });
                    // the cloud answers a replaced sign-in as it does any call of it (see ImCloud)
                    poll.scheduleWithFixedDelay(() -> ImCloud.postJsonSync("/im/auth/status", new JsonObject(), r -> null),
                            POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
                }
            }
            return info;
        });
    }

    /**
     * The IM cloud's answer to a call made under a sign-in that another client's has replaced: this
     * client is signed out and the observers are told KICKOUT (once, and only if that sign-in is still
     * the current one).
     */
    static void kicked(String session, JsonObject reply) {
        synchronized (AuthServiceImpl.class) {
            if (session == null || !session.equals(ImCloud.session())) {
                return;
            }
            kickedClientType = reply.get("clientType").getAsInt();
            kickedCustomClientType = reply.get("customClientType").getAsInt();
            signOut();
        }
        CallFuture.runOnMain(() -> {
            for (Observer<StatusCode> observer : OBSERVERS) {
                observer.onEvent(StatusCode.KICKOUT);
            }
        });
    }

    private static synchronized void signOut() {
        ImCloud.setSignIn(null, null);
        if (poll != null) {
            poll.shutdownNow();
            poll = null;
        }
    }

    @Override
    public void logout() {
        signOut();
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

    /**
     * Observers here only ever get KICKOUT; the SDK also reports its other online states (such as
     * LOGINING, LOGINED and NET_BROKEN) through this same observer.
     */
    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            OBSERVERS.add(observer);
        } else {
            OBSERVERS.remove(observer);
        }
    }
}
