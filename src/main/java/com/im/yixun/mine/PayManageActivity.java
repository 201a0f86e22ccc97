package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.activity.UI;

/**
 * Pay settings menu. isRealName is read from preferences once in onCreate, so its change made on a
 * screen opened from here shows only after this activity is created again; isSetPayPsw is read on
 * each resume.
 */
public class PayManageActivity extends UI {

    private boolean isRealName;
    private boolean isSetPayPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(PayManageActivity.this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_pay_manager);
       isRealName = SharedPreferencesUtil.getInstance(this).getBoolean("isRealName");

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag is written by PayCenterActivity after a successful account fetch, and by
        // PayPasswordSetActivity after a successful set. It reads false if neither has happened.
        isSetPayPsw = SharedPreferencesUtil.getInstance(this).getBoolean("isSetPayPsw");
    }

    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //实名认证
        findViewById(R.id.renzheng_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayManageActivity.this, AttestationActivity.class));
            }
        });
        TextView realname = findViewById(R.id.realname);
       if (isRealName) {
            realname.setText("已认证");
        } else {
            realname.setText("未认证");
        }
        //设置支付密码
        findViewById(R.id.set_pay_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a password already exists, changing it starts with verifying the current one.
                // Otherwise the user goes straight to first-time setup, which is started without
                // extras.
                if (isSetPayPsw) {
                    startActivity(new Intent(PayManageActivity.this, VerifyPayPasswordActivity.class));
                } else {

                    startActivity(new Intent(PayManageActivity.this, PayPasswordSetActivity.class));
                }

            }
        });
        //找回支付密码
        findViewById(R.id.forget_pay_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery is offered only once a password exists. Otherwise a toast asks the user
                // to set one first.
                if (isSetPayPsw) {
                    startActivity(new Intent(PayManageActivity.this, FindPayPswActivity.class));
                } else {
                    ToastUtil.showToast(PayManageActivity.this, "请先设置支付密码");
                }

            }
        });
    }
}
