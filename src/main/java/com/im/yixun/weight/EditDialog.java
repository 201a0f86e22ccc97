/*
 * Asks the user for one line of remark text and hands it to ConfirmClick. onCreate binds the
 * edit_dialog layout and wires two buttons. Confirm validates the input, then calls back and
 * dismisses, while cancel only dismisses and fires no callback.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.yixun.R;
import com.netease.nim.uikit.common.ToastHelper;

/**
 * 自定义的通用dialog  默认确定  和, 取消  按钮
 */
public class EditDialog extends Dialog {

    private Context context;
    private ConfirmClick confirmClick;//确定按钮
    private String title;//标题

    public EditDialog(@NonNull Context context, String title, ConfirmClick confirmClick) {
        super(context, R.style.TrillDialog);
        this.context = context;
        this.title = title;
        this.confirmClick = confirmClick;

    }

    /**
     * 确定按钮
     */
    public interface ConfirmClick {
        void confirmClick(String content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dialog);
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(R.id.title);
        EditText editText = findViewById(R.id.et_remark);
        titleView.setText(title);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows the toast and keeps the dialog open; TextUtils.isEmpty only
                // rejects "", so a remark of "  " (spaces) passes through unchanged.
                String remark = editText.getText().toString();
                if (TextUtils.isEmpty(remark)) {
                    ToastHelper.showToast(context, "请输入备注");
                    return;
                }
                // The callback runs before dismiss(), so it sees the dialog still showing.
                confirmClick.confirmClick(remark);
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
