/*
 * Shows a short toast through the application context, so the toast does not hold on to an
 * activity.
 */
package com.velnetor.normallib.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
