/*
 * Shows a withdrawal summary and collects a six-digit pay password, handing it to the caller's
 * InputFinish callback. The constructor only stores the figures and callback. onCreate builds the
 * view, works out the displayed amounts and wires two listeners. The close button clears any typed
 * digits and dismisses the dialog. A completed entry is forwarded only when it has exactly six
 * characters, and the dialog stays open afterwards.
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
import com.im.yixun.utils.AmountUtil;
import com.wynsbin.vciv.VerificationCodeInputView;

import java.text.DecimalFormat;

public class WithdrawalPayPasswordDialog extends Dialog {
    private String money;
    private double serviceCharge;
    private double rate;
    /**
     * This dialog's input view, which the caller clears after a complete entry.
     */
    public VerificationCodeInputView passwordInputView;
    private Context context;
    private InputFinish inputFinish;

    public interface InputFinish {
        void inputFinish(String pwd);
    }

    public WithdrawalPayPasswordDialog(@NonNull Context context, String money, double serviceCharge, double rate, InputFinish inputFinish) {
        super(context, R.style.TrillDialog);
        this.context = context;
        this.money = money;
        this.serviceCharge = serviceCharge;
        this.rate = rate;
        this.inputFinish = inputFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_dialog);
        // Taps outside the dialog do not dismiss it, so the close button is the visible way out.
        setCanceledOnTouchOutside(false);

        TextView tvMoney = findViewById(R.id.tvMoney);
        TextView tvRate = findViewById(R.id.tvRate);
        TextView tvServiceCharge = findViewById(R.id.tvServiceCharge);
        LinearLayout ivClose = findViewById(R.id.ivClose);
        // The field is set only here, so it stays null until onCreate runs on the first show().
        passwordInputView = findViewById(R.id.passwordInputView);

        // Two fixed decimals with grouping, for example 1234.5 becomes "1,234.50".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

        tvRate.setText(AmountUtil.getPercentFormat(rate, 1, 2));
        // The same converted fee value is both subtracted from money and shown as the fee, so the
        // two figures always agree.
        double serviceChargeYuan = AmountUtil.formatDouble2(Double.valueOf(AmountUtil.changeF2Y(context, String.valueOf(serviceCharge))));
        // Grouping commas ("1,000.00") are dropped; a null or non-numeric money string throws here.
        tvMoney.setText(decimalFormat.format(AmountUtil.formatDouble2(Double.valueOf(money.replace(",", "")) - serviceChargeYuan)));
        tvServiceCharge.setText("￥" + decimalFormat.format(serviceChargeYuan));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing before dismissing means a later show() of this same dialog starts with
                // an empty input.
                passwordInputView.clearCode();
                dismiss();
            }
        });

        passwordInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onComplete(String code) {
                // Codes of any other length are ignored, and the callback is not told about them.
                if (code.length() == 6) {
                    inputFinish.inputFinish(code);
                }
            }
        });
    }
}
