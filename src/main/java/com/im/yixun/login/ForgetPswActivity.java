/*
 * Shows the forgot-password layout and keeps the "phone" intent extra in a field; the click
 * handler does nothing, and onKey returns false, so key events are never consumed.
 */
package com.im.yixun.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.im.yixun.R;
import com.netease.nim.uikit.common.activity.UI;

public class ForgetPswActivity extends UI implements View.OnClickListener,View.OnKeyListener {

    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        phone = getIntent().getStringExtra("phone");
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
