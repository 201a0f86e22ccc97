/*
 * Shows the details of one recharge record. onCreate reads the record key from the intent and the
 * access token from SharedPreferencesUtil, binds six TextViews in initView, and then calls
 * initData, which sends an authenticated GET with the key as its only parameter. The response
 * callback parses the JSON with Gson. Depending on errorCode, it fills the TextViews, opens a
 * login-expired dialog that tears down the session, or shows a toast. Each of these outcomes is
 * posted to the main looper rather than run inside the callback.
 */
package com.im.yixun.mine.bill_detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.RechargeBillBean;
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

/**
 * Shows one recharge record, fetched by the "bizNo" extra on open. Every server result is applied
 * through postDelayed on the main looper, so all view updates run on the main thread.
 */
public class RechargeBillDetailActivity extends UI {
    /**
     * Read once in onCreate and passed as the header argument of the request in initData.
     */
    private String access_token;
    private TextView rechargeFrom,rechargeMoney,rechargeStatus,rechargeTime,rechargeType,rechargeNo;
    /**
     * Comes from the "bizNo" intent extra and is sent unchanged as the "bizNo" request parameter,
     * so it is null when the extra is absent.
     */
    private String bizNo;
    /**
     * Kept in a field because the dialog's own button handlers, built inside its constructor call,
     * need it to dismiss the dialog.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_recharge_bill_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bizNo = getIntent().getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        // initView runs before initData, so the TextView fields are assigned before any posted
        // response handler reads them.
        initView();
        initData();
    }

    //获取充值详情
    private void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("bizNo",bizNo);
        // An errorCode of 0 fills the views, 1100902 shows the login-expired dialog, and any other
        // code shows the server's errorStr as a toast. A failed request shows the network error.
        HttpClient.getInstance(this).getWithHeader(APIModel.RECHARGE_DETAIL, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // An OkHttp response body can be read only once, so its text is kept in json for
                // parsing.
                String json = response.body().string();
                RechargeBillBean bean = new Gson().fromJson(json,RechargeBillBean.class);
                if (bean.getErrorCode() == 0){
                    // The main looper's handler runs the block after 100 ms, where
                    // TextViews may be changed.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The source line is the prefix 来自, then the pay channel, then the
                            // channel number in full-width parentheses; for example, channel X and
                            // number 1234 give 来自X（1234）.
                            rechargeFrom.setText("来自"+bean.getResults().getPayChannel()+"（"+bean.getResults().getPayChannelNo()+"）");
                            double money = bean.getResults().getMoney();
                            // The pattern groups thousands with commas and always shows two
                            // decimals: 1234.5 becomes 1,234.50, and 0.5 becomes 0.50.
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            rechargeMoney.setText(df.format(money));
                            rechargeStatus.setText(bean.getResults().getStatusDesc());
                            // The pay channel appears twice: once inside the source line above and
                            // once alone as the type.
                            rechargeType.setText(bean.getResults().getPayChannel());
                            rechargeTime.setText(bean.getResults().getTransFinishTime());
                            rechargeNo.setText(bean.getResults().getThirdBizNo());
                        }
                    },100);
                }else if (bean.getErrorCode() == 1100902){
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons run the same teardown: app logout through MainActivity,
                            // finishing this screen, NIM SDK logout, clear on the
                            // SharedPreferencesUtil instance that supplied the token, dismissing
                            // the dialog, and finishing all collected activities. Only confirm
                            // then opens the password login screen.
                            defaultTitleDialog = new DefaultTitleDialog(RechargeBillDetailActivity.this,
                                    "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",
                                    new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            MainActivity.logout(RechargeBillDetailActivity.this, false);
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(RechargeBillDetailActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            // The login screen is started last, after
                                            // finishAllActivity, using this activity as the
                                            // context even though finish has already been called
                                            // on it.
                                            PswLoginActivity.start(RechargeBillDetailActivity.this);
                                        }
                                    }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(RechargeBillDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RechargeBillDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            // The window attributes are changed after show(), giving the dialog
                            // full screen width, content height and centered gravity.
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER;
                            window.setAttributes(lp);
                        }
                    },100);
                }else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(RechargeBillDetailActivity.this,bean.getErrorStr());
                        }
                    },100);
                }
            }
            @Override
            public void failed(IOException e) {
                // Unlike the success branches, the network-error toast is posted at once, without
                // the 100 ms delay.
                new Handler(Looper.getMainLooper()).post(() -> ToastHelper.showToast(RechargeBillDetailActivity.this, getString(R.string.network_error)));
            }
        });
    }

    /**
     * Looks up the six TextViews that the success handler fills. It must run after setContentView,
     * because findViewById searches the inflated layout.
     */
    private void initView() {
        rechargeFrom = findViewById(R.id.rechargeFrom);
        rechargeMoney = findViewById(R.id.rechargeMoney);
        rechargeStatus = findViewById(R.id.rechargeStatus);
        rechargeTime = findViewById(R.id.rechargeTime);
        rechargeType = findViewById(R.id.rechargeType);
        rechargeNo = findViewById(R.id.rechargeNo);
    }

}
