/*
 * Deletes the user's account on the server, then clears the app's local state. The button opens a
 * confirmation dialog, and the dialog's confirm callback runs removeAccount. That method posts the
 * stored access token to the account-cancel endpoint, and the response is handled on the UI thread
 * through the button's post. Only error code 0 clears preferences, logs out, opens the password
 * login and finishes. Any other code shows the server's message, and a network failure shows a
 * retry toast.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Account removal: after a confirmation the server removes the account, then the app logs out
 * as the main screen's menu does.
 */
public class LogoutActivity extends UI {

    private View logoutButton;
    /**
     * Kept in a field so removeAccount can dismiss it; each tap on the button replaces it with a
     * new dialog.
     */
    private DefaultTitleDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        logoutButton = findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(v -> {
            confirmDialog = new DefaultTitleDialog(this, "注销帐号",
                    "注销后帐号将被删除且无法再登录，是否确认注销？", "确认", "取消", this::removeAccount, null);
            confirmDialog.show();
        });
    }

    private void removeAccount() {
        confirmDialog.dismiss();
        // This token goes out as the request header; the body map is empty.
        String token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        HttpClient.getInstance(this).postWithHeader(APIModel.CANCEL_ACCOUNT, new HashMap<>(), token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                AddBankCardBean bean = new Gson().fromJson(response.body().string(), AddBankCardBean.class);
                // Parsing happens inside the callback, but all view and activity work is posted to
                // the UI thread through the button.
                logoutButton.post(() -> {
                    if (bean.getErrorCode() == 0) {
                        ToastHelper.showToast(LogoutActivity.this, "帐号已注销");
                        // Preferences, including the access token read above, are wiped before the
                        // logout and login steps run.
                        SharedPreferencesUtil.getInstance(LogoutActivity.this).clear();
                        MainActivity.logout(LogoutActivity.this, false);
                        PswLoginActivity.start(LogoutActivity.this);
                        finish();
                    } else {
                        ToastHelper.showToast(LogoutActivity.this, bean.getErrorStr());
                    }
                });
            }

            @Override
            public void failed(IOException e) {
                logoutButton.post(() -> ToastHelper.showToast(LogoutActivity.this, "网络错误，请稍后重试"));
            }
        });
    }
}
