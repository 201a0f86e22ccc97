/*
 * Collects a six-digit payment password for a displayed amount and passes it to InputFinish.
 * onCreate reads the saved access token and formats the amount. In the red-packet case it also
 * reveals the balance row and starts an account request. That request's success callback posts
 * back through the balance view, either to show the balance or, for error code 1100902, to open a
 * DefaultTitleDialog whose buttons log the user out, clear stored preferences and finish the
 * tracked activities.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.wynsbin.vciv.VerificationCodeInputView;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Response;

public class InputPayPasswordDialog extends Dialog {

    private Context context;
    private String title;
    private String content;
    private String money;
    private String access_token;
    /**
     * When true, onCreate shows the balance row and queries the balance; when false the row is
     * hidden and no request is made.
     */
    private boolean sendRedPacket;  //判断是否是发红包
    /**
     * Static: every onCreate of any instance overwrites it, so it refers to the input view of the
     * most recently created dialog.
     */
    public static VerificationCodeInputView passwordInputView;
    private TextView myBalance;  //余额
    private InputFinish inputFinish;
    /**
     * The relogin prompt's callbacks dismiss the dialog through this field; they run only after
     * the assignment, so it is set by then.
     */
    private DefaultTitleDialog defaultTitleDialog;

    /**
     * money must parse as a double once grouping commas are dropped ("1,234.50" is accepted), or
     * onCreate throws NumberFormatException.
     */
    public InputPayPasswordDialog(@NonNull Context context, String title, String content, String money , boolean sendRedPacket,InputFinish inputFinish) {
        super(context, R.style.TrillDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.money = money;
        this.sendRedPacket = sendRedPacket;
        this.inputFinish = inputFinish;
    }

    public interface InputFinish {
        void inputFinish(String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before getMyBalance runs, because that request sends this value as its header
        // token.
        access_token = SharedPreferencesUtil.getInstance(context).getSP("access_token");
        setContentView(R.layout.input_pay_password);
        setCanceledOnTouchOutside(false);

        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tvContent);
        TextView money = findViewById(R.id.tvMoney);
        LinearLayout ivClose = findViewById(R.id.ivClose);
        passwordInputView = findViewById(R.id.passwordInputView);
        LinearLayout changeLayout = findViewById(R.id.change_layout);
        myBalance = findViewById(R.id.myBalance);
        if (sendRedPacket){
            changeLayout.setVisibility(View.VISIBLE);
            getMyBalance();  //去获取余额
        }else {
            changeLayout.setVisibility(View.GONE);
        }

        // Commas are removed before parsing, and DecimalFormat adds grouping and two decimals
        // back: "1234.5" is shown as "1,234.50", while "0.125" shows "0.12" because DecimalFormat
        // rounds half-even by default.
        double amount = Double.valueOf(this.money.replace(",", ""));
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String formattedMoney = df.format(amount);

        title.setText(this.title);
        content.setText(this.content);
        money.setText(formattedMoney);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing before dismiss means reopening this same instance starts with an empty
                // code.
                passwordInputView.clearCode();
                dismiss();
            }
        });
        passwordInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                // Codes of any other length are ignored, and the dialog is not dismissed here; the
                // InputFinish callback decides whether to close it.
                if (code.length() == 6) {
                    inputFinish.inputFinish(code);
                }
            }
            @Override
            public void onInput() {
            }
        });
    }

    //去查询余额
    private void getMyBalance() {

        // No query parameters are sent, only the token in a header. The failed callback is empty,
        // so a network error leaves the balance text as the layout defines it.
        HttpClient.getInstance(context).getWithHeader(APIModel.ACCOUNT_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read once as a string and parsed with Gson; errorCode 0 shows the
                // balance, 1100902 opens the relogin prompt, and any other code changes nothing.
                String json = response.body().string();
                Log.d("钱包账户", json);
                AccountIndexBean accountIndexBean = new Gson().fromJson(json, AccountIndexBean.class);
                if (accountIndexBean.getErrorCode() == 0) {
                    //成功
                    long balance = accountIndexBean.getResults().getBalanceAmount();//余额
                    // Posting through the view runs the text update on the UI thread that owns it,
                    // after a 100 ms delay.
                    myBalance.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure while converting or setting the amount is only
                                // printed, so the balance row keeps its previous text.
                                String txt_balance = AmountUtil.changeF2Y(balance);
                                myBalance.setText("(剩余￥" + txt_balance + ")");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                } else if (accountIndexBean.getErrorCode() == 1100902) {
                    //提示会话失效，需要重新登录
                    myBalance.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultTitleDialog = new DefaultTitleDialog(context, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    // Confirm runs the full sequence: app logout, NIM logout,
                                    // cleared preferences, all tracked activities finished, and
                                    // then the password login screen is started.
                                    MainActivity.logout(context, false);
                                    NIMClient.getService(AuthService.class).logout();
                                    //清除缓存
                                    SharedPreferencesUtil.getInstance(context).clear();
                                    defaultTitleDialog.dismiss();
                                    //销毁所有的Activity
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(context);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // Same logout steps as confirm, except that no login screen is
                                    // started.
                                    MainActivity.logout(context, false);
                                    NIMClient.getService(AuthService.class).logout();
                                    //清除缓存
                                    SharedPreferencesUtil.getInstance(context).clear();
                                    defaultTitleDialog.dismiss();
                                    //销毁所有的Activity
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });

                            // Window attributes are adjusted after show(): full width, content
                            // height, centered.
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽高可设置具体大小
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;  //上下左右居中
                            window.setAttributes(params);
                        }
                    }, 100);
                }
            }

            @Override
            public void failed(IOException e) {
            }
        });

    }
}
