/*
 * Confirms a completed recharge by showing the amount from the "money" intent extra, formatted as
 * currency. The back arrow and the confirm button both just close the screen.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;

import java.text.DecimalFormat;

public class RechargeOkActivity extends UI {

    private Button sureBtn;
    private TextView tvMoney;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.white));
        setContentView(R.layout.activity_recharge_ok);
        money = getIntent().getStringExtra("money");
        initView();
    }

    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "元" unit is stripped so Double.valueOf can parse the text, for example "1234.5元"
        // becomes 1234.5. The extra must be present and numeric after stripping, or this throws.
        money = money.replaceAll("元","");
        Double d = Double.valueOf(money);
        // Groups thousands with commas and always shows two decimals, so 1234.5 gives "1,234.50"
        // and 0.5 gives "0.50".
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");
        tvMoney = findViewById(R.id.tvMoney);
        tvMoney.setText(decimalFormat.format(d));
        sureBtn = findViewById(R.id.sure_band_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
