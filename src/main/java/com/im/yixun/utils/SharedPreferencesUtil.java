package com.im.yixun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: access token, mobile, txNo, real-name and pay-password flags.
 */
public class SharedPreferencesUtil {

    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("yixun", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void putSP(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getSP(String key) {
        return sp.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
