/*
 * Shows the signed-in account's wallet balance and opens the balance, bank card and pay-management
 * screens. initData sends a GET with the stored access_token. Its callback parses the JSON into
 * AccountIndexBean, saves whether a pay password is set, and posts an outcome to handler. The
 * handler writes the balance, toasts a server error, or opens a login-expired dialog. The fetch
 * runs once from onCreate and again on each later resume, so coming back from a child screen
 * refreshes both the balance and the saved flag.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AccountIndexBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.AmountUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;

import okhttp3.Response;

public class PayCenterActivity extends UI {
    /**
     * Copy of isSetPayPassword from the latest successful fetch; the same value goes to
     * preferences under isSetPayPsw for other screens to read.
     */
    private boolean setPayPassword;
    private boolean isRealName;
    private TextView myChange;
    private DefaultTitleDialog defaultTitleDialog;
    private String access_token;
    /**
     * True only until the first onResume, which comes right after onCreate has already started a
     * fetch; that resume is skipped so the account is not fetched twice on entry.
     */
    private boolean firstIn = true;
    /**
     * Outcome channel for initData's callback: what 1 carries the ResultsDTO, what 2 carries the
     * server's error string, and what 4 has no payload and means the token is no longer accepted.
     * Any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AccountIndexBean.ResultsDTO resultsDTO = (AccountIndexBean.ResultsDTO) msg.obj;
                    long balanceAmount = resultsDTO.getBalanceAmount();
                    //余额
                    try {
                        // changeF2Y turns the long amount into the text placed after the yuan
                        // sign; if it throws, the stack trace is printed and the previous text
                        // stays on screen.
                        String s = AmountUtil.changeF2Y(balanceAmount);

                        myChange.setText("￥" + s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastHelper.showToast(PayCenterActivity.this, (String) msg.obj);
                    break;
                case 4:
                    // Both buttons log out through MainActivity and the NIM AuthService, clear the
                    // shared preferences and finish every collected activity; only the confirm
                    // button then opens PswLoginActivity, so cancel starts no login screen from
                    // here.
                    defaultTitleDialog = new DefaultTitleDialog(PayCenterActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(PayCenterActivity.this, false);
                            PayCenterActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(PayCenterActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            PswLoginActivity.start(PayCenterActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(PayCenterActivity.this, false);
                            PayCenterActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(PayCenterActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();

                        }
                    });
                    defaultTitleDialog.show();
                    Window dialogWindow = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // 设置对话框宽度为填满
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // 设置对话框高度为包裹内容
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    // 将属性设置给窗体
                    dialogWindow.setAttributes(lp);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(PayCenterActivity.this, getResources().getColor(R.color.status_bar));

        setContentView(R.layout.activity_pay_center);
        initActionBar();
        // initView must run before initData, since handler writes the balance into myChange, which
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // OkHttp's body().string() reads and closes the body, so the text is kept in
                // string for both logging and parsing.
                String string = response.body().string();
                Log.d("钱包账户", string);
                AccountIndexBean accountIndexBean = new Gson().fromJson(string, AccountIndexBean.class);
                // Error code 0 means success, 1100902 an expired token, and any other code is
                // shown to the user as errorStr.
                if (accountIndexBean.getErrorCode() == 0) {
                    AccountIndexBean.ResultsDTO resultsDTO = accountIndexBean.getResults();
                    setPayPassword = resultsDTO.isSetPayPassword();
                    // PayManageActivity and PswSetActivity read "isSetPayPsw" on each resume, so
                    // they see the value from the most recent successful fetch or set.
                    SharedPreferencesUtil.getInstance(PayCenterActivity.this).putBoolean("isSetPayPsw", setPayPassword);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = resultsDTO;
                    handler.sendMessage(message);
                } else if (accountIndexBean.getErrorCode() == 1100902) {
                    handler.sendEmptyMessage(4);
                } else {
                    Message message = new Message();
                    message.obj = accountIndexBean.getErrorStr();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //管理
                startActivity(new Intent(PayCenterActivity.this, PayManageActivity.class));
            }
        });
    }

    private void initView() {
        myChange = findViewById(R.id.myChange);
        findViewById(R.id.change_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //余额
                startActivity(new Intent(PayCenterActivity.this, WalletActivity.class));
            }
        });
        findViewById(R.id.bank_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //银行卡
                startActivity(new Intent(PayCenterActivity.this, BankCardsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate's fetch; any later one follows a return from
        // WalletActivity, BankCardsActivity, PayManageActivity or the background, and fetches
        // again.
        if (firstIn) {
            firstIn = false;
        } else {
            //不是第一次进入，前一个页面返回回来,刷新数据
            initData();
        }
    }
}
