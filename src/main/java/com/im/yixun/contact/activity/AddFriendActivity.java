/*
 * Looks up a user by the number typed into the search box. The trimmed text goes as the "txNo"
 * query parameter to GET_USER_BY_TX_NO, with the stored "access_token" as the token header. A
 * progress dialog covers the wait. The answer either opens UserProfileActivity for the account in
 * the result or shows the server's error text.
 */
package com.im.yixun.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.UserInfoTxNoBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Finds a user by the number (txNo) the server gave at registration and opens the profile, where
 * the user can be added.
 */
public class AddFriendActivity extends UI {

    private EditText searchEdit;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        ((TextView) findViewById(R.id.title)).setText("添加好友");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        searchEdit = findViewById(R.id.search_edit);
        findViewById(R.id.search_btn).setOnClickListener(v -> search());
    }

    private void search() {
        final String txNo = searchEdit.getText().toString().trim();
        // Blank or whitespace-only input stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(txNo)) {
            ToastHelper.showToast(this, "请输入亿迅号");
            return;
        }
        DialogMaker.showProgressDialog(this, null, "", true, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("txNo", txNo);
        String token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_USER_BY_TX_NO, params, token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // This runs on OkHttp's worker thread. The body must be read here because
                // HttpClient closes the response as soon as success returns.
                final UserInfoTxNoBean bean = new Gson().fromJson(response.body().string(), UserInfoTxNoBean.class);
                // Dismissing the dialog and showing toasts touch the UI, so the work is posted to
                // the main thread through the edit box.
                searchEdit.post(() -> {
                    DialogMaker.dismissProgressDialog();
                    // Error code 0 means a user was found. The result's getAxCode is passed on as
                    // the IM account that the profile page loads.
                    if (bean.getErrorCode() == 0) {
                        UserProfileActivity.start(AddFriendActivity.this, bean.getResults().getAxCode());
                    } else {
                        ToastHelper.showToast(AddFriendActivity.this, bean.getErrorStr());
                    }
                });
            }

            @Override
            public void failed(IOException e) {
                // A network failure also closes the progress dialog before the toast, so the
                // screen is never left blocked by it.
                searchEdit.post(() -> {
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(AddFriendActivity.this, "网络错误，请稍后重试");
                });
            }
        });
    }
}
