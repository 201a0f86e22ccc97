package com.im.yixun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation, sent as deviceToken.
 */
public class DeviceIdUtil {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
