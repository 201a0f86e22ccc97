/*
 * Keeps at most one loading dialog per activity in a single shared instance. dialogLoading creates
 * or reuses the activity's dialog and shows the text; dialogCloseLoading removes the dialog and
 * dismisses it.
 */
package com.velnetor.normallib.base.fragment;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * The loading dialog of a red-packet page, one per activity.
 */
public class DialogDisplay {
    private static final DialogDisplay INSTANCE = new DialogDisplay();
    private final WeakHashMap<Activity, ProgressDialog> loading = new WeakHashMap<>();

    public static DialogDisplay getInstance() {
        return INSTANCE;
    }

    public void dialogLoading(Activity activity, String text) {
        ProgressDialog dialog = loading.get(activity);
        // A second call for the same activity only changes the text of the dialog already kept.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // Outside touches leave it open; the dialog stays cancelable by the back key.
            dialog.setCanceledOnTouchOutside(false);
            loading.put(activity, dialog);
        }
        dialog.setMessage(text);
        dialog.show();
    }

    public void dialogCloseLoading(Activity activity) {
        // Closing for an activity that has no dialog does nothing.
        ProgressDialog dialog = loading.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
