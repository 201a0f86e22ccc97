/*
 * Shows one purchase-refund record, looked up by the bizNo extra. onCreate reads bizNo and the
 * stored access_token, binds six views in initView, and then initData requests the record. Every
 * outcome is handed to the main looper: fill the views, open a login-expired dialog, or toast an
 * error. The paid and refunded amounts use the same number format, while the times and status text
 * are shown as the server sends them.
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
import com.im.yixun.bean.ShopBackDetailBean;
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

public class ShopBackDetailActivity extends UI {

    /**
     * Read from shared preferences in onCreate and passed to getWithHeader. Both dialog paths
     * clear those preferences.
     */
    private String access_token;

    /**
     * Business number from the intent's "bizNo" extra, or null if the extra is missing. It is sent
     * as the only request parameter.
     */
    private String bizNo;
    private TextView payMoney;
    private TextView payStatus;
    private TextView payTime;
    private TextView payNo;
    private TextView backTime;
    private TextView returnMoney;
    /**
     * Kept as a field so that the dialog's own button callbacks can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_back_shop_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        bizNo = intent.getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");

        // initView must come before initData, because the response runnables write into the fields
        // it binds.
        initView();
        initData();
    }


    private void initData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("bizNo", bizNo);
        // errorCode 0 fills the views, 1100902 raises the login-expired dialog, and any other code
        // toasts errorStr. A failed request shows the network error.
        HttpClient.getInstance(this).getWithHeader(APIModel.BACK_SHOP_DETAIL, param, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body can be read only once, so it is kept in str, which feeds both parsing
                // and the log line at the end.
                String str = response.body().string();
                Gson gson = new Gson();
                ShopBackDetailBean detail = gson.fromJson(str, ShopBackDetailBean.class);
                if (detail.getErrorCode() == 0) {
                    // Posting to the main looper runs the view updates on the UI thread, about 100 ms
                    // after the response.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShopBackDetailBean.ResultsDTO results = detail.getResults();
                            double money = results.getMoney();
                            // The refunded amount is formatted below with the same pattern as the
                            // paid amount.
                            double refund = results.getReturnMoney();
                            // Pattern "#,##0.00" shows 1234.5 as "1,234.50" and 0 as "0.00".
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            payMoney.setText(df.format(money));
                            payStatus.setText(results.getStatusDesc());
                            // The pay time comes from the response's send-time field, and the
                            // refund time from its return-time field.
                            payTime.setText(results.getSendTime());
                            payNo.setText(results.getBizNo());
                            backTime.setText(results.getReturnTime());

                            returnMoney.setText(df.format(refund));


                        }
                    }, 100);


                } else if (detail.getErrorCode() == 1100902) {
                    // Both dialog buttons end the session, and only confirm then opens the
                    // password login screen.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            defaultTitleDialog = new DefaultTitleDialog(ShopBackDetailActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {

                                    // Order: app logout, finish this screen, NIM logout, clear
                                    // every stored preference including the token, dismiss the
                                    // dialog, close all tracked activities, then start login.
                                    MainActivity.logout(ShopBackDetailActivity.this,false);

                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ShopBackDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(ShopBackDetailActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // Cancel repeats the same teardown but starts no login screen.
                                    MainActivity.logout(ShopBackDetailActivity.this,false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ShopBackDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // After show(), the dialog window is stretched to full width with
                            // content height and centered.
                            Window window = defaultTitleDialog.getWindow();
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
                            ToastHelper.showToast(ShopBackDetailActivity.this, detail.getErrorStr());
                        }
                    }, 100);

                }
                // The raw body is logged for every parsed response, whether the errorCode is zero
                // or not.
                Log.d("红包领取", str);
            }

            @Override
            public void failed(IOException e) {
                // Unlike the response branches, this post has no 100 ms delay.
                new Handler(Looper.getMainLooper()).post(() -> ToastHelper.showToast(ShopBackDetailActivity.this, getString(R.string.network_error)));
            }
        });
    }

    private void initView() {
        // In this layout the purchase fields bind to ids named rechargeMoney, rechargeStatus,
        // sendTime and redPacketNo.
        payMoney = findViewById(R.id.rechargeMoney);
        payStatus = findViewById(R.id.rechargeStatus);
        payTime = findViewById(R.id.sendTime);
        payNo = findViewById(R.id.redPacketNo);
        backTime = findViewById(R.id.backTime);
        returnMoney = findViewById(R.id.returnMoney);
    }
}
