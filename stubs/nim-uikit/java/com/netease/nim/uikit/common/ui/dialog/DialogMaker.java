// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.ui.dialog.DialogMaker: only the
// members the app calls. One progress dialog at a time, kept in a static field.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogMaker {

    private static ProgressDialog progressDialog;

    private DialogMaker() {
    }

    public static Dialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, null, message, true, null);
    }

    /** Replaces any progress dialog still showing with a new one, and shows it. */
    public static Dialog showProgressDialog(Context context, String title, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener listener) {
        dismissProgressDialog();
        // The UI kit shows its own EasyProgressDialog here; this stub uses the platform
        // ProgressDialog instead, so the dialog looks different.
        ProgressDialog dialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(listener);
        progressDialog = dialog;
        try {
            dialog.show();
        } catch (RuntimeException ignored) {
            // the window of a finishing activity is gone
        }
        return dialog;
    }

    public static void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window of a finished activity is gone
            }
        }
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
