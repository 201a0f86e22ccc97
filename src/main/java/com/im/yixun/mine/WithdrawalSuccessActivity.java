/*
 * Shows a finished withdrawal using three string extras: bank card name, amount and service
 * charge. The charge is converted with AmountUtil, and the amount shown is the given amount less
 * that charge, both in two-decimal grouped form.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.AmountUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;

import java.text.DecimalFormat;

public class WithdrawalSuccessActivity extends UI {
    /**
     * All three extras are read as strings and may be null if the starting intent did not put
     * them.
     */
    private String bankCardName,amount,serviceCharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_withdrawal_success);
        Intent intent = getIntent();
        bankCardName = intent.getStringExtra("bankCardName");
        amount = intent.getStringExtra("amount");
        serviceCharge = intent.getStringExtra("serviceCharge");

        initView();

    }

    private void initView(){
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The amount and the charge are first shown as passed, then overwritten below with the
        // formatted values. Only the bank card name keeps its raw text.
        TextView amountText=findViewById(R.id.tvAmount);
        amountText.setText(amount);

        TextView bankCardText=findViewById(R.id.tvBankCard);
        bankCardText.setText(bankCardName);

        TextView serviceChargeText=findViewById(R.id.tvServiceCharge);
        serviceChargeText.setText(serviceCharge);

        // The pattern groups thousands and always shows two decimals, for example 1234.5 becomes
        // "1,234.50" and 0 becomes "0.00".
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");
        // Only the service charge goes through AmountUtil.changeF2Y. The amount is parsed as
        // given (less grouping commas), and a missing or non-numeric amount makes Double.valueOf throw.
        double serviceChargeBig = AmountUtil.formatDouble2(Double.valueOf(AmountUtil.changeF2Y(this,String.valueOf(serviceCharge))));
        // With amount "1,000.00" and a converted charge of 2.0, this parses 1000.0, subtracts to
        // 998.0 and shows "998.00".
        amountText.setText(decimalFormat.format(AmountUtil.formatDouble2(Double.valueOf(amount.replace(",", ""))-serviceChargeBig)));
        // The charge line is prefixed with a yuan sign, while the net amount line carries no
        // currency sign.
        serviceChargeText.setText("￥"+decimalFormat.format(serviceChargeBig));



    }
}
