/*
 * Shows the claim details of one red packet, identified by the "redPacketId" intent extra.
 * onCreate binds the views, then initData fetches the packet with the stored access token. The
 * result goes to handler as a message, and handler fills the sender header, the summary line, the
 * current user's own amount and the claim list. One error code instead opens a dialog that logs
 * the user out. The claim list and the axCodes array are kept as fields so that initList can pass
 * both, in the same order, to RedPacketListAdapter, while f_str_2_long and getDatePoor turn the
 * create and update times into the "grabbed out in" phrase.
 */
package com.im.yixun.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketDetailBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.mine.WalletActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class RedPacketDetailActivity extends UI {
    private TextView redMoney, redContent, balance, redDetail, sendFromName;
    private HeadImageView sendFromHead;
    /**
     * Claims returned by the server; the handler sets it and initList passes it to the adapter,
     * which reads it by the same index as axCodeArray.
     */
    private List<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO> redpackTransResps;
    private NimUserInfo userInfo;
    private RecyclerView redList;
    private String redPacketId, access_token;
    private DefaultTitleDialog defaultTitleDialog;
    private LinearLayout moneyLayout;
    private View line;
    private ImageView pin_type;
    /**
     * Account codes parsed from the packet's axCodes JSON; it starts empty and the handler
     * replaces a null parse result with an empty list, so getMyPosition and the adapter can call
     * size() and get() on it directly.
     */
    private List<String> axCodeArray = new ArrayList<>();
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone into epoch
     * milliseconds; an unparsable string returns 0 instead of throwing, so a bad time is treated
     * as the epoch.
     */
    public static long f_str_2_long(String str) {//String转long
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            return sdf.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Splits endDate minus nowDate into days, hours, minutes and seconds and reports from the
     * largest nonzero unit down to minutes; for example 90061000 ms gives 1 day, 1 hour, 1 minute,
     * 1 second and returns "1天1时1分被抢光", while 125000 ms returns "2分被抢光" with the seconds dropped.
     * Seconds appear only when the difference is under one minute.
     */
    public static String getDatePoor(long endDate, long nowDate) {

        long diff = endDate - nowDate;
        // 计算差多少天
        long day = diff / (24 * 60 * 60 * 1000);
        // 计算差多少小时
        long hour = (diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        // 计算差多少分钟
        long min = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        // 计算差多少秒
        long sec = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) % (60 * 1000)) / 1000;

        if (day != 0) return day + "天" + hour + "时" + min + "分被抢光";

        if (hour != 0) return hour+ "时" + min + "分被抢光";

        if (min != 0) return min + "分被抢光";

        return sec + "秒被抢光";
    }

    /**
     * Shows the sender's avatar and "<name>的红包"; it is called either directly with a cached
     * profile or from the async lookup's callback.
     */
    private void updateUI(NimUserInfo user) {
        sendFromHead.loadAvatar(user.getAvatar());
        sendFromName.setText(user.getName() + "的红包");
    }

    /**
     * Created on the main thread without an explicit looper, so messages sent from the HTTP
     * callback are handled there and may touch views. Message 0 carries the parsed
     * RedPacketDetailBean and rebuilds the screen; message 1 carries the server's error string,
     * shown as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    RedPacketDetailBean redPacketDetailBean = (RedPacketDetailBean) msg.obj;
                    String axCode = redPacketDetailBean.getResults().getRedpackInfoResp().getAxCode();
                    String greetings = redPacketDetailBean.getResults().getRedpackInfoResp().getGreetings();
                    Double money = redPacketDetailBean.getResults().getRedpackInfoResp().getMoney();
                    int count = redPacketDetailBean.getResults().getRedpackInfoResp().getCount();
                    int receiveCount = redPacketDetailBean.getResults().getRedpackInfoResp().getReceiveCount();
                    String axCodes = redPacketDetailBean.getResults().getRedpackInfoResp().getAxCodes();
                    String createTime = redPacketDetailBean.getResults().getRedpackInfoResp().getCreateTime();
                    String updateTime = redPacketDetailBean.getResults().getRedpackInfoResp().getUpdateTime();
                    double overMoney = redPacketDetailBean.getResults().getRedpackInfoResp().getOverMoney();
                    int type = redPacketDetailBean.getResults().getRedpackInfoResp().getType();
                    int redStatus = redPacketDetailBean.getResults().getRedStatus();

                    // Only type 2 reveals pin_type; no branch here hides it again.
                    if (type == 2) {
                        pin_type.setVisibility(View.VISIBLE);
                    }
                    redpackTransResps = redPacketDetailBean.getResults().getRedpackTransResps();
                    Gson gson = new Gson();
                    // axCodes arrives as a JSON array string inside the response and is parsed
                    // into a list of account codes; a null axCodes makes Gson return null, which
                    // the next check turns into an empty list.
                    axCodeArray = gson.fromJson(axCodes, new TypeToken<List<String>>() {
                    }.getType());
                    if (axCodeArray == null) {
                        axCodeArray = new ArrayList<>();
                    }
                    DecimalFormat myformat = new DecimalFormat("#,##0.00");
                    double totalClaimed = 0;
                    // Index of the current account among the claimant codes, or -1; the same index
                    // is then used on redpackTransResps, so the two lists are read as parallel.
                    int position = getMyPosition(axCodeArray);


                    // With claimant codes present, the summary reports the summed claim amounts
                    // against the total; with none, it reports 0 of count and 0.00 of the total.
                    if (axCodeArray.size() != 0) {
                        for (int i = 0; i < redpackTransResps.size(); i++) {
                            // totalClaimed sums every claim in the list, not only the current user's.
                            totalClaimed = totalClaimed + redpackTransResps.get(i).getMoney();
                        }
                        // Status 1 gets the expired wording with claimed count and amount;
                        // otherwise a zero overMoney gets the "grabbed out" wording, whose
                        // duration is updateTime minus createTime as formatted by getDatePoor.
                        if (redStatus == 1) {
                            redDetail.setText("该红包已过期，已领取" + receiveCount + "/" + count + "个，共" + myformat.format(totalClaimed) + "/" + myformat.format(money) + "元");
                        }else if (overMoney == 0){
                            String datePoor = getDatePoor(f_str_2_long(updateTime), f_str_2_long(createTime));
                            redDetail.setText(count + "个红包共" + money + "元," + datePoor);
                        } else {
                            redDetail.setText("已领取" + receiveCount + "/" + count + "个,共" + myformat.format(totalClaimed) + "/" + myformat.format(money) + "元");
                        }

                        // Only a user found among the claimants sees their own amount; everyone
                        // else has the amount block, the balance link and the divider hidden.
                        if (position > -1) {
                            redMoney.setText(myformat.format(redpackTransResps.get(position).getMoney()));
                        } else {
                            moneyLayout.setVisibility(View.GONE);
                            balance.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                        }
                    } else {
                        if (redStatus == 1){
                            redDetail.setText("该红包已过期，已领取0/" + count + "个，共0.00/" + myformat.format(money) + "元");
                        }else {
                            redDetail.setText("已领取0/" + count + "个，共0.00/" + myformat.format(money) + "元");
                        }
                        moneyLayout.setVisibility(View.GONE);
                        balance.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }


                    // The sender's profile is looked up by axCode in the UIKit cache first,
                    // falling back to an async fetch whose failure is shown as a toast with the
                    // error code.
                    userInfo = NimUIKit.getUserInfoProvider().getUserInfo(axCode);
                    redContent.setText(greetings);
                    if (userInfo == null) {
                        NimUIKit.getUserInfoProvider().getUserInfoAsync(axCode, new SimpleCallback<NimUserInfo>() {

                            @Override
                            public void onResult(boolean success, NimUserInfo param, int code) {
                                handleUserInfo(success, param, code);
                            }

                            public void handleUserInfo(boolean success, NimUserInfo param, int code) {
                                if (success) {
                                    updateUI(param);
                                } else {
                                    ToastHelper.showToast(RedPacketDetailActivity.this, "getUserInfoFromRemote failed:" + code);
                                }
                            }
                        });
                    } else {
                        updateUI(userInfo);
                    }
                    // The claim list is built only when redStatus is neither 1 nor 3; for those
                    // two statuses the RecyclerView keeps no adapter.
                    if (redStatus != 1 && redStatus != 3){
                        initList();

                    }

                    break;
                case 1:
                    ToastHelper.showToast(RedPacketDetailActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Linear search of the given codes for DemoCache.getAccount(); returns the first matching
     * index, or -1 when there is no match or the list is empty.
     */
    private int getMyPosition(List<String> axCodeArray) {
        int i;
        for (i = 0; i < axCodeArray.size(); i++) {
            if (DemoCache.getAccount().equals(axCodeArray.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The order matters: the extra and the token are read before initData uses them, and initView
     * binds the views that the handler later writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_red_packet_detail);
        redPacketId = getIntent().getStringExtra("redPacketId");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
        initActionBar();
        initData();
    }

    private void initActionBar() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // btn_more opens RedPacketBillActivity without passing any extra.
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RedPacketDetailActivity.this,RedPacketBillActivity.class));
            }
        });
    }

    private void initView() {
        sendFromHead = findViewById(R.id.sendFromHead);
        sendFromName = findViewById(R.id.sendFormName);
        redContent = findViewById(R.id.content);
        redMoney = findViewById(R.id.money);
        balance = findViewById(R.id.balance);
        redDetail = findViewById(R.id.red_detail);
        redList = findViewById(R.id.redList);
        pin_type = findViewById(R.id.pin_type);
        line = findViewById(R.id.line);
        moneyLayout = findViewById(R.id.moneyLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        redList.setLayoutManager(layoutManager);
        // Tapping the balance text opens WalletActivity.
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RedPacketDetailActivity.this, WalletActivity.class));
            }
        });
    }

    /**
     * Uses the current redpackTransResps and axCodeArray, so it must run only after the handler
     * has set both.
     */
    private void initList() {
        RedPacketListAdapter adapter = new RedPacketListAdapter(redList, redpackTransResps, axCodeArray, this);
        redList.setAdapter(adapter);
    }

    /**
     * Requests the packet by bizNo with the stored access token. Error code 0 goes to the handler
     * as message 0, code 1100902 opens the session-expired dialog, and any other code sends the
     * error string as message 1.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bizNo", redPacketId);
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_RED_PACKET, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                Gson gson = new Gson();
                Log.d("红包领取详情", json);
                RedPacketDetailBean redPacketDetailBean = gson.fromJson(json, RedPacketDetailBean.class);
                if (redPacketDetailBean.getErrorCode() == 0) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = redPacketDetailBean;
                    handler.sendMessage(message);
                } else if ((redPacketDetailBean.getErrorCode()) == 1100902) {
                    // Posting to the main looper puts dialog creation on the UI thread, whichever
                    // thread runs this callback; it runs after a 100 ms delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons log out of the app and of NIM, clear all
                            // SharedPreferences, dismiss the dialog and finish every activity;
                            // only confirm then opens PswLoginActivity.
                            defaultTitleDialog = new DefaultTitleDialog(RedPacketDetailActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {//确认
                                    MainActivity.logout(RedPacketDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RedPacketDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(RedPacketDetailActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {//取消
                                    MainActivity.logout(RedPacketDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RedPacketDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // Size and gravity are applied to the dialog's window after show():
                            // full width, content height, centred.
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;
                            window.setAttributes(params);
                        }
                    }, 100);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = redPacketDetailBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });

    }
}
