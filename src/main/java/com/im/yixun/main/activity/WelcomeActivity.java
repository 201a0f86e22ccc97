/*
 * Gates the app behind the StartDialog agreement. The KEY_AGREED flag in the private "welcome"
 * preferences is set only when the user accepts, and later launches go straight to enter(). enter
 * picks MainActivity or NewLoginActivity from the saved account and token, then finishes, so the
 * launcher never stays in the back stack.
 */
package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.NewLoginActivity;
import com.im.yixun.mine.YinSiActivity;
import com.im.yixun.weight.StartDialog;
import com.netease.nim.uikit.common.activity.UI;

/**
 * The launcher: shows the agreement until it is accepted, then opens the main screen when a
 * login is saved, else the login screen.
 */
public class WelcomeActivity extends UI {

    private static final String KEY_AGREED = "agreed";

    private StartDialog startDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sp = getSharedPreferences("welcome", Context.MODE_PRIVATE);
        if (sp.getBoolean(KEY_AGREED, false)) {
            enter();
            return;
        }
        // The three callbacks run in this order. Accepting saves the flag and enters. Declining
        // closes this screen without saving. The third opens YinSiActivity while the dialog stays
        // up.
        startDialog = new StartDialog(this, () -> {
            sp.edit().putBoolean(KEY_AGREED, true).apply();
            startDialog.dismiss();
            enter();
        }, () -> {
            startDialog.dismiss();
            finish();
        }, () -> startActivity(new Intent(this, YinSiActivity.class)));
        startDialog.show();
        // Set after show so the dialog window spans the full width with a height that wraps its
        // content.
        startDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void enter() {
        // Both values must be non-empty; MainActivity.logout blanks the token, so after a logout
        // this takes the login path.
        if (!TextUtils.isEmpty(Preferences.getUserAccount()) && !TextUtils.isEmpty(Preferences.getUserToken())) {
            MainActivity.start(this, null);
        } else {
            NewLoginActivity.start(this);
        }
        finish();
    }
}
