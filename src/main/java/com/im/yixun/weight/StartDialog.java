/*
 * Shows a modal consent dialog whose agreement title, between the book-title brackets, is styled
 * as a link, and passes button taps back to the caller. The three callbacks given to the
 * constructor are kept in fields and called from listeners that onCreate sets up. None of them is
 * null-checked, so each must be non-null before its view is tapped.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.yixun.R;

public class StartDialog extends Dialog {

    private TextView content;
    private Context context;
    private ConfirmClick confirmClick;
    private CancelClick cancelClick;
    private OtherClick otherClick;


    public StartDialog(@NonNull Context context, ConfirmClick confirmClick, CancelClick cancelClick,OtherClick otherClick) {
        super(context, R.style.TrillDialog);
        this.confirmClick = confirmClick;
        this.cancelClick = cancelClick;
        this.otherClick = otherClick;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_dialog);
        // Only taps outside the dialog are ignored; setCancelable is left at its default, so the
        // back key can still cancel it.
        setCanceledOnTouchOutside(false);
        String string = "为了更好地保障您的个人权益，请认真阅读《亿迅使用协议和隐私政策》的全部内容，同意并接受全部条款后开始使用我们的产品和服务。";
        // Both indexOf calls find the first bracket, and the span runs from start to end + 1
        // exclusive, so both brackets are coloured along with the title.
        int start = string.indexOf("《");
        int end = string.indexOf("》");
        SpannableString stringSpan = new SpannableString(string);
        // 书名号及其中的文字可点击，点击后打开协议
        stringSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.app_color));   //设置文字颜色
                ds.setUnderlineText(false);      //去掉下划线
            }

            @Override
            public void onClick(@NonNull View widget) {

                otherClick.onOtherClick();

            }
        }, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content = findViewById(R.id.content);
        content.setText(stringSpan);
        // A tap anywhere on the text view also calls onOtherClick, not only a tap on the span.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherClick.onOtherClick();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                    // The dialog is not dismissed here or on cancel; the callback decides.
                    confirmClick.confirmClick();

            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick.onCancelClick();
            }
        });
    }

    /**
     * Each of the three single-method interfaces matches one tap target wired in onCreate.
     */
    public interface ConfirmClick {
        void confirmClick();
    }

    public interface CancelClick {
        void onCancelClick();
    }
    public interface OtherClick {
        void onOtherClick();
    }
}
