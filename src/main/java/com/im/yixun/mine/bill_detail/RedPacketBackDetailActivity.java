/*
 * Shows the details of a returned red packet: the sent and returned amounts, status, send and
 * return times, pay channel and record number. onCreate reads the key and token, binds nine
 * TextViews, and initData requests the return record. On success, the recipient line is either a
 * fixed group-packet label or a name resolved through NimUIKit's user-info provider. The name
 * comes from a synchronous lookup when that yields a user, otherwise from an asynchronous fetch
 * whose callback sets the text later. Login expiry and other error codes produce the same dialog
 * and toast as the other bill screens, and a link opens RedPacketDetailActivity with the same key.
 */
package com.im.yixun.mine.bill_detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketBackBean;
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

public class RedPacketBackDetailActivity extends UI {
    /**
     * sendTo holds the recipient line and also serves as the view whose postDelayed schedules
     * every result branch.
     */
    private TextView sendTo,sendMoney,backMoney,backTime,backStatus,redPacketDetail,payType;
    private TextView payTime,redPacketNo;
    private String access_token;
    /**
     * Read from the "bizNo" extra and used both as the request parameter and as the "redPacketId"
     * passed on by the detail link.
     */
    private String bizNo;
    /**
     * Kept in a field so the dialog's button handlers can dismiss it after building the teardown.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_redpacket_back_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bizNo = getIntent().getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
        // initView runs first, so every TextView field is assigned before a posted response block
        // can set text on it.
        initData();
    }

    //获取红包退回详情
    private void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("bizNo",bizNo);
        HttpClient.getInstance(this).getWithHeader(APIModel.RED_PACKET_BACK_DETAIL, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read once and kept, because it is parsed here and logged after the
                // branch is chosen.
                String json = response.body().string();
                RedPacketBackBean bean = new Gson().fromJson(json,RedPacketBackBean.class);
                if (bean.getErrorCode() == 0){
                    // The block runs on the UI thread 100 ms after the callback, since
                    // View.postDelayed posts to the view's thread.
                    sendTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RedPacketBackBean.ResultsDTO results = bean.getResults();
                            //发送给
                            int type = results.getType();
                            // Type 1 shows the fixed group-packet text without any user lookup.
                            // Every other type is treated as a packet to one user, whose id comes
                            // from getTo.
                            if (type == 1){
                                sendTo.setText("发出群红包");
                            }else {
                                String userId = results.getTo();//对方id
                                NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(userId);
                                // A null from the synchronous lookup falls back to the
                                // asynchronous fetch below.
                                if (info == null) {
                                    // In the asynchronous path, the recipient text is set only
                                    // when the callback reports success, possibly after the other
                                    // fields are filled. On failure, sendTo keeps its layout text
                                    // and a toast shows the returned code.
                                    NimUIKit.getUserInfoProvider().getUserInfoAsync(userId, new SimpleCallback<NimUserInfo>() {
                                        @Override
                                        public void onResult(boolean success, NimUserInfo result, int code) {
                                            if (success) {
                                                sendTo.setText("发给" + result.getName());
                                            } else {
                                                ToastHelper.showToast(RedPacketBackDetailActivity.this, "getUserInfoFromRemote failed:" + code);
                                            }
                                        }
                                    });
                                } else {
                                    sendTo.setText("发给" + info.getName());
                                }
                            }
                            // The sent and returned amounts are formatted separately with the same
                            // pattern; for example, money 20 and returnMoney 7.25 display as 20.00
                            // and 7.25, and 1500 would display as 1,500.00.
                            double sendMon = results.getMoney();
                            double backMon = results.getReturnMoney();
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            backMoney.setText(df.format(backMon));
                            sendMoney.setText(df.format(sendMon));
                            backStatus.setText(results.getStatusDesc());
                            // payTime shows the send time and backTime the return time, each from
                            // its own result field; payType shows the pay channel.
                            payTime.setText(results.getSendTime());
                            backTime.setText(results.getReturnTime());
                            redPacketNo.setText(results.getBizNo());
                            payType.setText(results.getPayChannel());
                        }
                    },100);
                }else if (bean.getErrorCode() == 1100902){
                    sendTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Both buttons run the same teardown: app and NIM SDK logout,
                            // finishing this screen, clearing the SharedPreferencesUtil store,
                            // dismissing the dialog and finishing collected activities. Confirm
                            // alone then starts PswLoginActivity.
                            defaultTitleDialog = new DefaultTitleDialog(RedPacketBackDetailActivity.this,
                                    "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",
                                    new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            MainActivity.logout(RedPacketBackDetailActivity.this, false);
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(RedPacketBackDetailActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            PswLoginActivity.start(RedPacketBackDetailActivity.this);
                                        }
                                    }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(RedPacketBackDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RedPacketBackDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            // The window layout is adjusted after show(): full width, content
                            // height and centered gravity.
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
                    sendTo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(RedPacketBackDetailActivity.this,bean.getErrorStr());
                        }
                    },100);
                }
                // Logged for every error code under the same tag the receive-detail screen uses,
                // right after the UI block is scheduled.
                Log.d("红包领取",json);
            }

            @Override
            public void failed(IOException e) {
            }
        });
    }

    private void initView() {
        // Several ids keep the recharge names: rechargeFrom holds the recipient, rechargeMoney the
        // sent amount and rechargeStatus the status, while money, sendTime and sendType hold the
        // returned amount, send time and pay channel.
        sendTo = findViewById(R.id.rechargeFrom);
        sendMoney = findViewById(R.id.rechargeMoney);
        backMoney = findViewById(R.id.money);
        backTime = findViewById(R.id.back_time);
        backStatus = findViewById(R.id.rechargeStatus);
        redPacketDetail = findViewById(R.id.redPacketDetail);
        payTime = findViewById(R.id.sendTime);
        payType = findViewById(R.id.sendType);
        redPacketNo = findViewById(R.id.redPacketNo);
        // The link passes this record's bizNo as "redPacketId", so the red packet detail screen is
        // opened with the bill key.
        redPacketDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedPacketBackDetailActivity.this,RedPacketDetailActivity.class);
                intent.putExtra("redPacketId",bizNo);
                startActivity(intent);
            }
        });
    }
}
