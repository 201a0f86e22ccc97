/*
 * Collects a six-digit SMS code and passes it to InputFinish, using the input_sms_code layout
 * filled with the given title and message. It follows the payment password dialog but has no
 * amount and no balance request.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.yixun.R;
import com.wynsbin.vciv.VerificationCodeInputView;

public class InputSmsCodeDialog extends Dialog {

    private String title;
    private String content;
    /**
     * Static: each onCreate replaces it, so it points to the input view of the most recently
     * created dialog.
     */
    public static VerificationCodeInputView passwordInputView;
    private InputFinish inputFinish;

    public InputSmsCodeDialog(@NonNull Context context, String title, String content, InputFinish inputFinish) {
        super(context, R.style.TrillDialog);
        this.title = title;
        this.content = content;
        this.inputFinish = inputFinish;
    }

    public interface InputFinish {
        void inputFinish(String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_sms_code);
        setCanceledOnTouchOutside(false);

        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tvContent);
        LinearLayout ivClose = findViewById(R.id.ivClose);
        passwordInputView = findViewById(R.id.passwordInputView);

        title.setText(this.title);
        content.setText(this.content);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the payment password dialog, closing here does not clear the entered
                // code.
                dismiss();
            }
        });
        passwordInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                // Only complete six-character codes reach the callback, and the dialog stays open;
                // the callback decides whether to dismiss it.
                if (code.length() == 6) {
                    inputFinish.inputFinish(code);
                }
            }
            @Override
            public void onInput() {
            }
        });

    }

}
