/*
 * Routes the two pay-password entries by the stored flag. The set entry opens
 * VerifyPayPasswordActivity when a pay password exists and PayPasswordSetActivity otherwise. The
 * recovery entry opens FindPayPswActivity only when a pay password exists; otherwise a toast asks
 * the user to set one first.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

/**
 * Pay-password menu whose toolbar uses the pay_center title. isSetPayPsw is read on each resume from
 * the flag PayCenterActivity stores after a successful fetch (PayPasswordSetActivity after a set),
 * so it reflects changes made on screens opened from this one.
 */
public class PswSetActivity extends UI {
    /**
     * Starts false and is overwritten in every onResume, which runs before the screen can take a
     * click.
     */
    private boolean isSetPayPsw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_set2);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.pay_center;
        setToolBar(R.id.toolbar, options);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSetPayPsw = SharedPreferencesUtil.getInstance(this).getBoolean("isSetPayPsw");
    }

    private void initView() {
        //设置支付密码
        findViewById(R.id.set_pay_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSetPayPsw) {

                    startActivity(new Intent(PswSetActivity.this, VerifyPayPasswordActivity.class));
                } else {

                    // Started without extras, so PayPasswordSetActivity does a first-time set
                    // rather than a change.
                    startActivity(new Intent(PswSetActivity.this, PayPasswordSetActivity.class));
                }

            }
        });
        //找回支付密码
        findViewById(R.id.forget_pay_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSetPayPsw) {
                    startActivity(new Intent(PswSetActivity.this, FindPayPswActivity.class));
                } else {
                    ToastUtil.showToast(PswSetActivity.this, "请先设置支付密码");
                }

            }
        });
    }
}
