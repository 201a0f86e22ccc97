/*
 * Shows one sent red packet's record, looked up by the bizNo extra. onCreate reads bizNo and the
 * stored access_token, binds the views in initView, and then initData fetches the record with both
 * values. The response callback parses the JSON and posts one of three things onto the UI thread
 * through redPacketTo: a view update, a login-expired dialog, or an error toast. For a packet that
 * is not a group packet, the recipient's name comes from the NIM user-info provider, either from
 * its cache or from an async lookup that ends in onGetUserInfoTaskFinish. Tapping the detail label
 * opens RedPacketDetailActivity for the same bizNo.
 */
package com.im.yixun.mine.bill_detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.SendRedPacketDetail;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.redpacket.RedPacketDetailActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Response;

public class SendRedPacketDetailActivity extends UI {


    /**
     * Read once in onCreate from shared preferences and sent with the detail request. The
     * login-expired branch clears those preferences.
     */
    private String access_token;

    private TextView redPacketTo;

    private TextView sendTime;

    private TextView redPacketDetail;

    private TextView redPacketStatus;

    private TextView redPacketMoney;

    private TextView redPacketNo;

    /**
     * Business number from the launching intent's "bizNo" extra, or null if the extra is absent.
     * It is both the request parameter and the id handed to RedPacketDetailActivity.
     */
    private String bizNo;
    private TextView sendType;
    /**
     * Kept in a field so that the dialog's own confirm and cancel callbacks can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_send_redpacket_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        bizNo = intent.getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");

        // initView must run before initData, because initData's callbacks write into the views it
        // binds and post through redPacketTo.
        initView();
        initData();
    }

    private void initView() {
        redPacketTo = findViewById(R.id.rechargeFrom);
        sendTime = findViewById(R.id.sendTime);
        redPacketDetail = findViewById(R.id.redPacketDetail);
        redPacketStatus = findViewById(R.id.rechargeStatus);
        redPacketMoney = findViewById(R.id.rechargeMoney);
        redPacketNo = findViewById(R.id.redPacketNo);
        sendType = findViewById(R.id.sendType);

        redPacketDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendRedPacketDetailActivity.this, RedPacketDetailActivity.class);
                // The packet detail screen receives the same business number under a different
                // key, "redPacketId".
                intent.putExtra("redPacketId", bizNo);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("bizNo", bizNo);
        // The request runs asynchronously. success receives the raw OkHttp response, so every view
        // change must be posted back to the UI thread.
        HttpClient.getInstance(this).getWithHeader(APIModel.SEND_RED_PACKET_DETAIL, param, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // An OkHttp body can be read only once, so the text is kept in str for both
                // parsing and the log line at the end.
                String str = response.body().string();
                Gson gson = new Gson();
                SendRedPacketDetail detail = gson.fromJson(str, SendRedPacketDetail.class);
                if (detail.getErrorCode() == 0) {
                    // View.postDelayed runs the runnable on the UI thread about 100 ms later.
                    // redPacketTo is used here only as the view to post through.
                    redPacketTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            SendRedPacketDetail.ResultsDTO results = detail.getResults();
                            // type 1: 群红包
                            if (results.getType() == 1) {
                                redPacketTo.setText("发出群红包");
                            } else {
                                // For a single-recipient packet, getTo holds the recipient's NIM
                                // account, which is the key for the name lookup.
                                String account = results.getTo();
                                NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
                                if (userInfo == null) {
                                    // 本地无缓存，异步获取用户信息
                                    NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                                        @Override
                                        public void onResult(boolean success, NimUserInfo result, int code) {
                                            // The async result is handled by
                                            // onGetUserInfoTaskFinish, which sets the recipient
                                            // label only when the lookup succeeds.
                                            onGetUserInfoTaskFinish(success, result, code);
                                        }
                                    });
                                } else {
                                    // The label is a fixed prefix followed by the cached display
                                    // name.
                                    redPacketTo.setText("发给" + userInfo.getName());
                                }

                            }
                            double money = results.getMoney();
                            // Groups thousands and keeps two fixed decimals: 1234.5 becomes
                            // "1,234.50" and 0.5 becomes "0.50". Extra digits are rounded in
                            // DecimalFormat's default half-even mode.
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            redPacketMoney.setText(df.format(money));
                            redPacketStatus.setText(results.getStatusDesc());
                            sendTime.setText(results.getSendTime());
                            redPacketNo.setText(results.getBizNo());
                            sendType.setText(results.getPayChannel());

                        }
                    }, 100);


                } else if (detail.getErrorCode() == 1100902) {
                    // Code 1100902 opens a dialog offering to log in again. Both buttons end the
                    // session, and only confirm goes on to the password login screen. Any other
                    // nonzero code falls through to the last branch, which toasts errorStr.
                    redPacketTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            defaultTitleDialog = new DefaultTitleDialog(SendRedPacketDetailActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {

                                    // Teardown order: app logout, close this screen, NIM logout,
                                    // wipe all shared preferences including access_token, dismiss
                                    // the dialog, close every tracked activity, then start the
                                    // login screen from this context.
                                    MainActivity.logout(SendRedPacketDetailActivity.this,false);

                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(SendRedPacketDetailActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // Cancel runs the same teardown but does not start the login
                                    // screen.
                                    MainActivity.logout(SendRedPacketDetailActivity.this,false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // The dialog window is resized after show() to full width and content
                            // height, and centered.
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);


                        }
                    }, 100);
                } else {
                    redPacketTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(SendRedPacketDetailActivity.this, detail.getErrorStr());
                        }
                    }, 100);

                }
                // Logs the raw body on every parsed response, whatever its errorCode.
                Log.d("红包领取", str);
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }


    /**
     * Handles the result of the async user-info lookup. On failure it toasts the numeric result
     * code, and the recipient label keeps whatever it held before.
     */
    private void onGetUserInfoTaskFinish(boolean success, NimUserInfo result, int code) {
        if (success) {
            redPacketTo.setText("发给" + result.getName());


        } else {
            ToastHelper.showToast(this, "getUserInfoFromRemote failed:" + code);
        }
    }


}
