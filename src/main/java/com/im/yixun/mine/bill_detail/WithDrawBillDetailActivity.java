/*
 * Shows the detail of one withdrawal record. onCreate reads a bizNo from the launching Intent and
 * an access token from shared preferences, binds the views, then requests the withdrawal detail
 * with the token attached. The callback branches on the returned error code. Code 0 fills in the
 * amount, fee, times, channel and reference fields and picks which status block is visible. Code
 * 1100902 opens a re-login dialog that signs the user out. Any other code shows the server's error
 * text as a toast.
 */
package com.im.yixun.mine.bill_detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.WithdrawalDetailBean;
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

public class WithDrawBillDetailActivity extends UI {


    /**
     * Withdrawal identifier taken from the "bizNo" Intent extra and sent as the only request
     * parameter; getStringExtra gives null when the extra is absent.
     */
    private String bizNo;
    /**
     * Read once in onCreate and reused for the single detail request.
     */
    private String access_token;
    private TextView withdrawalTo, withdrawalMoney2, serviceMoney, withdrawalNo, withdrawalTime1, withdrawalTime2, tvMoney, withdrawalBank;
    /**
     * Kept as a field so the dialog's own button handlers can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;
    /**
     * line2/success and line3/success2 are toggled as two pairs, so one pair is visible and the
     * other gone after a successful load.
     */
    private View line3, line2;
    private RelativeLayout success2;
    private LinearLayout success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏颜色
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_with_draw_bill_detail);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        bizNo = intent.getStringExtra("bizNo");
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        // initView must run before initData so the posted runnables find every view field already
        // bound.
        initView();
        initData();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bizNo", bizNo);
        HttpClient.getInstance(this).getWithHeader(APIModel.WITHDRAWAL_DETAIL, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // An OkHttp response body can be read only once, so the string is parsed straight
                // away.
                String result = response.body().string();
                final WithdrawalDetailBean withdrawalDetailBean = new Gson().fromJson(result, WithdrawalDetailBean.class);
                if (withdrawalDetailBean.getErrorCode() == 0) {
                    // Every outcome is posted to the main looper, so the UI work runs on the main
                    // thread 100 ms later, whichever thread delivers the response.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Shows "到" plus the channel name and the channel number in full-width
                            // parentheses; the same channel text is repeated for withdrawalBank
                            // below.
                            withdrawalTo.setText("到" + withdrawalDetailBean.getResults().getPayChannel() + "（" + withdrawalDetailBean.getResults().getPayChannelNo() + "）");
                            // The pattern groups thousands and forces two decimals: 1234.5 becomes
                            // "1,234.50" and 0 becomes "0.00".
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            double money = withdrawalDetailBean.getResults().getMoney();
                            double serviceCharge = withdrawalDetailBean.getResults().getServiceMoney();
                            // The headline amount is the net amount. For example, money 100.00
                            // minus a 0.60 charge shows "￥99.40", and the format rounds the double
                            // difference to two places.
                            tvMoney.setText("￥" + df.format((money - serviceCharge)));
                            withdrawalMoney2.setText(df.format(money));
                            serviceMoney.setText(df.format(serviceCharge));
                            // payTime and drawTime go to two separate time rows; they are shown as
                            // the server sends them, without reformatting.
                            withdrawalTime1.setText(withdrawalDetailBean.getResults().getPayTime());
                            withdrawalTime2.setText(withdrawalDetailBean.getResults().getDrawTime());
                            withdrawalNo.setText(withdrawalDetailBean.getResults().getThirdBizNo());
                            withdrawalBank.setText(withdrawalDetailBean.getResults().getPayChannel() + "（" + withdrawalDetailBean.getResults().getPayChannelNo() + "）");
                            // Only an exact status text of "到账" selects the success2/line3 block;
                            // any other status shows success/line2 instead.
                            if (withdrawalDetailBean.getResults().getStatusDesc().equals("到账")) {
                                success2.setVisibility(View.VISIBLE);
                                line3.setVisibility(View.VISIBLE);
                                success.setVisibility(View.GONE);
                                line2.setVisibility(View.GONE);

                            } else {
                                success2.setVisibility(View.GONE);
                                line3.setVisibility(View.GONE);
                                success.setVisibility(View.VISIBLE);
                                line2.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 100);
                } else if (withdrawalDetailBean.getErrorCode() == 1100902) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons run the same sign-out sequence: app logout, finishing
                            // this screen, the IM SDK logout, clearing all stored preferences (the
                            // access token included), dismissing the dialog and finishing every
                            // tracked activity.
                            defaultTitleDialog = new DefaultTitleDialog(WithDrawBillDetailActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    //从云信服务器去注销
                                    MainActivity.logout(WithDrawBillDetailActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(WithDrawBillDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    // Only the confirm path opens the password login screen. It is
                                    // started after finishAllActivity so that call does not close
                                    // it.
                                    PswLoginActivity.start(WithDrawBillDetailActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    //从云信服务器去注销
                                    MainActivity.logout(WithDrawBillDetailActivity.this, false);
                                    // Cancel also logs out fully but opens no login screen, so the
                                    // app is left with no activity from this stack.
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(WithDrawBillDetailActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // The window is resized after show(): full screen width, height
                            // wrapped to the content, centered.
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            lp.gravity = Gravity.CENTER;
                            dialogWindow.setAttributes(lp);
                        }
                    }, 100);

                } else {
                    // Any other error code only shows the server-supplied errorStr as a toast, and
                    // the fields keep their layout defaults.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(WithDrawBillDetailActivity.this, withdrawalDetailBean.getErrorStr());
                        }
                    }, 100);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    /**
     * Binds every view the response handler writes to; note the headline amount lives in
     * R.id.money, held as tvMoney.
     */
    private void initView() {
        withdrawalTo = findViewById(R.id.withdrawalTo);
        tvMoney = findViewById(R.id.money);
        line3 = findViewById(R.id.line3);
        success2 = findViewById(R.id.success2);
        line2 = findViewById(R.id.line2);
        success = findViewById(R.id.success);
        withdrawalMoney2 = findViewById(R.id.withdrawalMoney2);
        serviceMoney = findViewById(R.id.serviceMoney);
        withdrawalTime1 = findViewById(R.id.withdrawalTime1);
        withdrawalTime2 = findViewById(R.id.withdrawalTime2);
        withdrawalBank = findViewById(R.id.withdrawalBank);
        withdrawalNo = findViewById(R.id.withdrawalNo);
    }
}
