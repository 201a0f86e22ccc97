// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.NIMClient: only the members the app calls,
// plus init(Context, LoginInfo) (this stand-in's own start, called once by the app's Application).
package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.impl.AuthServiceImpl;
import com.netease.nimlib.impl.FriendServiceImpl;
import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.impl.SystemMessageServiceImpl;
import com.netease.nimlib.impl.TeamServiceImpl;
import com.netease.nimlib.impl.ImCloud;
import com.netease.nimlib.impl.MixPushServiceImpl;
import com.netease.nimlib.impl.NosServiceImpl;
import com.netease.nimlib.impl.UserServiceImpl;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK. The services talk to the IM cloud stand-in (stubs/server) at the
 * address of the system property {@code stub.server} (default http://127.0.0.1:{stub.port|18080}).
 */
public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        AuthServiceImpl auth = new AuthServiceImpl();
        SERVICES.put(AuthService.class, auth);
        SERVICES.put(AuthServiceObserver.class, auth);
        SERVICES.put(NosService.class, new NosServiceImpl());
        SERVICES.put(UserService.class, new UserServiceImpl());
        SERVICES.put(MixPushService.class, new MixPushServiceImpl());
        SERVICES.put(FriendService.class, new FriendServiceImpl());
        SERVICES.put(TeamService.class, new TeamServiceImpl());
        SERVICES.put(SystemMessageService.class, new SystemMessageServiceImpl());
        SERVICES.put(MsgService.class, new MsgServiceImpl());
    }

    private static Context context;
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig statusBarConfig;

    private NIMClient() {
    }

    /**
     * Starts the SDK once, from Application.onCreate. When {@code autoLogin} holds a non-empty
     * account and token (a saved login), the SDK is signed in as that account at once (and signs
     * this client in with the IM cloud in the background); null leaves it signed out until
     * AuthService.login.
     */
    public static void init(Context context, LoginInfo autoLogin) {
        Context app = context.getApplicationContext();
        NIMClient.context = app != null ? app : context;
        ImCloud.setStorageDir(new java.io.File(NIMClient.context.getFilesDir(), "nim"));
        if (autoLogin != null && !TextUtils.isEmpty(autoLogin.getAccount())
                && !TextUtils.isEmpty(autoLogin.getToken())) {
            ImCloud.setAccount(autoLogin.getAccount());
            getService(AuthService.class).login(autoLogin);
        }
    }

    /** The singleton service of that interface. */
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such service in the SDK stand-in: " + clazz.getName());
        }
        return clazz.cast(service);
    }

    /** Turns the status-bar notification of new messages on or off. */
    public static void toggleNotification(boolean on) {
        // Only stores the flag, and nothing in this stub reads it, so no notification is turned on
        // or off; the SDK itself starts or stops its status-bar notifications of new messages.
        notificationOn = on;
    }

    /** Replaces the status-bar notification settings. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        // Only stored here and never read, unlike the SDK, which applies these settings to the
        // notifications it posts.
        statusBarConfig = config;
    }
}
