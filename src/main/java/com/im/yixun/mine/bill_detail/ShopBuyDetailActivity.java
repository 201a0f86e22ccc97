/*
 * Shows one shop purchase record, looked up by the bizNo extra. onCreate reads bizNo and the
 * stored access_token, binds four views, and then initData requests the record. Each outcome runs
 * on the main looper: fill the amount, status, time and number, open a login-expired dialog, or
 * toast an error. Both dialog buttons log the user out, and only confirm goes on to the login
 * screen.
 */
package com.im.yixun.mine.bill_detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.BuyShopDetailBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Response;

public class ShopBuyDetailActivity extends UI {

    /**
     * Loaded from shared preferences in onCreate for the request. The login-expired paths wipe
     * those preferences.
     */
    private String access_token;

    /**
     * Taken from the "bizNo" intent extra, or null when absent, and sent as the request's only
     * parameter.
     */
    private String bizNo;
    private TextView payMoney;
    private TextView payStatus;
    private TextView payTime;
    private TextView payNo;
    /**
     * Stored in a field so that the dialog's own callbacks can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_buy_shop_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        bizNo = intent.getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");

        // initView must run first, since the delayed runnables in initData write into the views it
        // binds.
        initView();
        initData();
    }


    private void initData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("bizNo", bizNo);
        // errorCode 0 fills the views, 1100902 raises the login-expired dialog, and any other code
        // toasts errorStr. A failed request shows the network error.
        HttpClient.getInstance(this).getWithHeader(APIModel.BUY_SHOP_DETAIL, param, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The single-use response body is read once here and reused for parsing and for
                // the log line.
                String str = response.body().string();
                Gson gson = new Gson();
                BuyShopDetailBean detail = gson.fromJson(str, BuyShopDetailBean.class);
                if (detail.getErrorCode() == 0) {
                    // Posting to the main looper lets the view updates touch the UI from the HTTP
                    // callback, about 100 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BuyShopDetailBean.ResultsDTO results = detail.getResults();
                            double money = results.getMoney();
                            // For example, 1234.5 formats as "1,234.50" and 0.5 as "0.50", with
                            // half-even rounding beyond two decimals.
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            payMoney.setText(df.format(money));
                            payStatus.setText(results.getStatusDesc());
                            // The purchase time is read from the response's get-time field.
                            payTime.setText(results.getGetTime());
                            payNo.setText(results.getBizNo());


                        }
                    }, 100);


                } else if (detail.getErrorCode() == 1100902) {
                    // Builds a two-button dialog with a login-expired message. Its window is sized
                    // only after show().
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            defaultTitleDialog = new DefaultTitleDialog(ShopBuyDetailActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {

                                    // Teardown order: app logout, finish this screen, NIM logout,
                                    // clear all stored preferences, dismiss the dialog, close
                                    // tracked activities, then open the password login screen.
                                    MainActivity.logout(ShopBuyDetailActivity.this,false);

                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ShopBuyDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(ShopBuyDetailActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // Same teardown as confirm, without opening the login screen.
                                    MainActivity.logout(ShopBuyDetailActivity.this,false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ShopBuyDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            // Full width, content height, centered.
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);


                        }
                    }, 100);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(ShopBuyDetailActivity.this, detail.getErrorStr());
                        }
                    }, 100);

                }
                // Every parsed response is logged raw, whatever its errorCode.
                Log.d("红包领取", str);
            }

            @Override
            public void failed(IOException e) {
                // Network failures toast immediately, with no delay.
                new Handler(Looper.getMainLooper()).post(() -> ToastHelper.showToast(ShopBuyDetailActivity.this, getString(R.string.network_error)));
            }
        });
    }

    private void initView() {
        // The layout's ids rechargeMoney, rechargeStatus, sendTime and redPacketNo hold the
        // purchase's amount, status, time and number.
        payMoney = findViewById(R.id.rechargeMoney);
        payStatus = findViewById(R.id.rechargeStatus);
        payTime = findViewById(R.id.sendTime);
        payNo = findViewById(R.id.redPacketNo);
    }
}
