// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper:
// only the members the app calls.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public final class EasyAlertDialogHelper {

    private EasyAlertDialogHelper() {
    }

    /** A message with one button; the button calls the listener (if any) and closes the dialog. */
    public static AlertDialog showOneButtonDiolag(Context context, CharSequence title, CharSequence message,
                                                  CharSequence okText, boolean cancelable,
                                                  final View.OnClickListener listener) {
        // The UI kit builds its own EasyAlertDialog here; this stub uses the platform AlertDialog
        // instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(okText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return dialog;
    }
}
