/*
 * Keeps per-user notification settings: three on/off toggles, plus a StatusBarNotificationConfig
 * stored as Gson JSON. All of them live in a SharedPreferences file named "Demo." followed by the
 * current account from DemoCache, so each account on the device has its own settings. The file is
 * looked up again on every call, so a change of account takes effect without any reset here.
 */
package com.im.yixun.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.im.yixun.DemoCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The signed-in user's notification settings.
 */
public class UserPreferences {

    private final static String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";
    private final static String KEY_RING_TOGGLE = "ring_toggle";
    private final static String KEY_VIBRATE_TOGGLE = "vibrate_toggle";
    private final static String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

    public static void setNotificationToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_SB_NOTIFY_TOGGLE, on).apply();
    }

    public static boolean getNotificationToggle() {
        // Toggles that were never written read as true, so a new account starts with
        // notifications, ring and vibration all on; the ring and vibrate getters below follow the
        // same rule.
        return getSharedPreferences().getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
    }

    public static void setRingToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_RING_TOGGLE, on).apply();
    }

    public static boolean getRingToggle() {
        return getSharedPreferences().getBoolean(KEY_RING_TOGGLE, true);
    }

    public static void setVibrateToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_VIBRATE_TOGGLE, on).apply();
    }

    public static boolean getVibrateToggle() {
        return getSharedPreferences().getBoolean(KEY_VIBRATE_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // When no config has been saved, or the stored string is empty, this returns null rather
        // than a default config. Otherwise Gson rebuilds the object from the JSON written by
        // setStatusConfig.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, new Gson().toJson(config)).apply();
    }

    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
