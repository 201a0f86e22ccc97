/*
 * Static holder shared by the whole process for the application context, the signed-in account and
 * the notification config; each is written through a setter and read anywhere through its getter,
 * and YixunApplication fills all three in onCreate.
 */
package com.im.yixun;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * App-wide values: the application context, the signed-in IM account and the default
 * notification config.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    /**
     * Resets only the account; the context and the notification config keep their values.
     */
    public static void clear() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Stores the application context rather than the one passed, so this static field never
        // holds an Activity; a null argument throws NullPointerException.
        DemoCache.context = context.getApplicationContext();
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }
}
