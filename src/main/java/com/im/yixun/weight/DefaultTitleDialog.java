/*
 * Shows a dialog with a title, a message and confirm/cancel buttons, built from constructor
 * arguments and bound to the default_dialog layout in onCreate. The constructors only store
 * values. All views are looked up and filled when the dialog is first created, so later changes to
 * these fields do not reach the screen. The cancel button runs the optional CancelClick and then
 * dismisses, while the confirm button only runs ConfirmClick and leaves dismissal to that
 * callback.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.yixun.R;

/**
 * 自定义的通用dialog  默认确定  和, 取消  按钮
 */
public class DefaultTitleDialog extends Dialog {

    private Context context;
    private ConfirmClick confirmClick;//确定按钮
    private CancelClick cancelClick;//取消按钮
    private String title;//标题
    private String content;//内容
    private String confirmStr;//确定
    private String cancelStr;//取消

    /**
     * Leaves cancelStr and cancelClick null, so the cancel button keeps the text from the layout
     * and only dismisses the dialog.
     */
    public DefaultTitleDialog(@NonNull Context context, String title, String content, String confirmStr, ConfirmClick confirmClick) {
        super(context, R.style.TrillDialog);
        this.context = context;
        this.content = content;
        this.title = title;
        this.confirmClick = confirmClick;
        this.confirmStr = confirmStr;

    }

    public DefaultTitleDialog(@NonNull Context context, String title, String content, String confirmStr, String cancelStr, ConfirmClick confirmClick, CancelClick cancelClick) {
        super(context, R.style.TrillDialog);
        this.context = context;
        this.content = content;
        this.title = title;
        this.confirmClick = confirmClick;
        this.confirmStr = confirmStr;
        this.cancelStr = cancelStr;
        this.cancelClick = cancelClick;

    }

    /**
     * 确定按钮
     */
    public interface ConfirmClick {
        void confirmClick();
    }

    /**
     * 取消按钮
     */
    public interface CancelClick {
        void onCancelClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_dialog);
        setCanceledOnTouchOutside(false);
        TextView content = findViewById(R.id.content);
        TextView cancel = findViewById(R.id.cancel);
        TextView confirm = findViewById(R.id.confirm);
        TextView titleView = findViewById(R.id.title);
        confirm.setText(confirmStr);
        // A null cancelStr keeps the layout's own label instead of replacing it with nothing.
        if (cancelStr != null) {
            cancel.setText(cancelStr);
        }
        titleView.setText(title);
        content.setText(this.content);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClick != null) {
                    cancelClick.onCancelClick();
                }
                dismiss();
            }
        });
        // Confirm does not dismiss here; the relogin prompt in InputPayPasswordDialog, for
        // example, calls dismiss() on this dialog from inside its callback.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClick.confirmClick();
            }
        });
    }

}
