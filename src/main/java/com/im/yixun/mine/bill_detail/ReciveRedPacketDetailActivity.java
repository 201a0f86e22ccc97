/*
 * Shows the details of a received red packet. onCreate takes the record key and the received
 * amount from the intent extras, reads the access token, binds the views, and requests the receive
 * record with the key as parameter. On errorCode 0, the sender, status, receive time and record
 * number come from the server result, while the amount comes from the intent. Code 1100902 opens
 * the login-expired dialog with its session teardown, and other codes toast the server's errorStr.
 * A link view opens RedPacketDetailActivity for the same key.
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
import com.im.yixun.bean.ReciveRedpacketBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.redpacket.RedPacketDetailActivity;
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

public class ReciveRedPacketDetailActivity extends UI {
    private TextView redPacketFrom,redPacketMoney,redPacketStatus,recived_time,redPacketNo,redPacketDetail;
    private String access_token;
    private String bizNo;
    /**
     * Taken from the "money" double extra, defaulting to 0, so a missing extra displays 0.00. It
     * is the only shown value that does not come from the response.
     */
    private double reciveMoney;
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_recive_redpacket_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        bizNo = intent.getStringExtra("bizNo");
        reciveMoney = intent.getDoubleExtra("money",0);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
        // initView runs before initData, so the TextView fields and the link's click listener
        // exist before any response handler runs.
        initData();
    }

    //获取领取详情
    private void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("bizNo",bizNo);
        HttpClient.getInstance(this).getWithHeader(APIModel.RECIVE_RED_PACKET, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body can be read only once, so its text is kept in json for both parsing and
                // the log line at the end.
                String json = response.body().string();
                ReciveRedpacketBean bean = new Gson().fromJson(json,ReciveRedpacketBean.class);
                if (bean.getErrorCode() == 0){
                    // View.postDelayed runs the block on the UI thread after 100 ms, and
                    // redPacketFrom serves as the scheduling view for every result branch.
                    redPacketFrom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ReciveRedpacketBean.ResultsDTO results = bean.getResults();
                            //入账来源
                            redPacketFrom.setText("来自"+results.getFromUserName());
                            //领取金额
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            // The intent amount is formatted with grouping and two decimals; for
                            // example, 8.8 shows as 8.80 and 10000 shows as 10,000.00.
                            redPacketMoney.setText(df.format(reciveMoney));
                            //状态描述
                            redPacketStatus.setText(results.getStatusDesc());
                            //领取时间
                            recived_time.setText(results.getGetTime());
                            //领取单号
                            redPacketNo.setText(results.getBizNo());
                        }
                    },100);
                }else if (bean.getErrorCode() == 1100902){
                    redPacketFrom.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Both buttons log out of the app and the NIM SDK, finish this screen,
                            // clear the SharedPreferencesUtil store, dismiss the dialog and finish
                            // all collected activities. Only confirm also starts the password
                            // login screen.
                            defaultTitleDialog = new DefaultTitleDialog(ReciveRedPacketDetailActivity.this,
                                    "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",
                                    new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            MainActivity.logout(ReciveRedPacketDetailActivity.this, false);
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(ReciveRedPacketDetailActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            PswLoginActivity.start(ReciveRedPacketDetailActivity.this);
                                        }
                                    }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(ReciveRedPacketDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ReciveRedPacketDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            // Width, height and gravity are applied to the dialog window only
                            // after show(), making it full width, content height and centered.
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
                    redPacketFrom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(ReciveRedPacketDetailActivity.this,bean.getErrorStr());
                        }
                    },100);
                }
                // The raw response is logged for every error code, right after the matching UI
                // block has been scheduled.
                Log.d("红包领取",json);
            }

            @Override
            public void failed(IOException e) {
            }
        });
    }

    private void initView() {
        // The layout reuses the recharge screen's id names: rechargeFrom holds the sender,
        // rechargeMoney the amount, and rechargeStatus the status.
        redPacketFrom = findViewById(R.id.rechargeFrom);
        redPacketMoney = findViewById(R.id.rechargeMoney);
        redPacketStatus = findViewById(R.id.rechargeStatus);
        redPacketDetail = findViewById(R.id.redPacketDetail);
        recived_time = findViewById(R.id.recived_time);
        redPacketNo = findViewById(R.id.redPacketNo);
        // This record's bizNo is passed on under the "redPacketId" key, so the detail screen
        // receives the bill key as its red packet id.
        redPacketDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReciveRedPacketDetailActivity.this,RedPacketDetailActivity.class);
                intent.putExtra("redPacketId",bizNo);
                startActivity(intent);
            }
        });
    }
}
