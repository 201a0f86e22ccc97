/*
 * Shows the wallet balance and sends the recharge and withdraw buttons to the right screen, using
 * account data fetched from APIModel.ACCOUNT_INDEX with the stored access token. Each fetch parses
 * the reply with Gson and stores the pay-password flag in a field and in shared preferences. It
 * then hands the result to the handler, as message 1 for the balance or as message 4 when error
 * code 1100902 comes back. onCreate makes the first fetch, and onResume repeats it on every later
 * resume. The firstIn flag keeps the first resume from sending a second request right after
 * onCreate.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class WalletActivity extends UI {
    private TextView myblance;
    private String access_token;
    /**
     * Starts false and changes only when a reply with error code 0 arrives. The recharge and
     * withdraw buttons read it to choose which screen to open.
     */
    private boolean setPayPassword;
    /**
     * True only until the first onResume, which follows onCreate, clears it and returns without a
     * request.
     */
    private boolean firstIn=true;
    /**
     * Kept in a field so the dialog's own button callbacks can reach it to dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        myblance = findViewById(R.id.myblance);
        // Read once here and sent as the header of every account request from this screen,
        // including the ones made in onResume.
        access_token = SharedPreferencesUtil.getInstance(WalletActivity.this).getSP("access_token");


        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //账单
        findViewById(R.id.zhangdan_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletActivity.this,BillActivity.class));
            }
        });
        //钱包账户数据
        getAccountIndex();

        //充值
        findViewById(R.id.chongzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the first reply with error code 0 arrives, setPayPassword is still false.
                // A tap here in that window opens PayPasswordSetActivity, whatever the account's
                // real state.
                if (setPayPassword){
                    Intent intent=new Intent(WalletActivity.this,RechargeActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(WalletActivity.this,PayPasswordSetActivity.class));
                }
            }
        });

        //取现
        findViewById(R.id.quxian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the recharge button: the flag from the latest successful reply
                // picks between the withdrawal screen and the pay-password setup screen.
                if(setPayPassword){
                    Intent intent=new Intent(WalletActivity.this,WithdrawalActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(WalletActivity.this,PayPasswordSetActivity.class));
                }
            }
        });





    }


    /**
     * Makes the first account request. Error code 0 hands the results to the handler's case 1,
     * error code 1100902 hands off to case 4, and any other code ends in a toast of getErrorStr.
     */
    private void getAccountIndex(){
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // OkHttp's response body can be read only once, so the JSON is held in this string
                // for logging and parsing.
                String json = response.body().string();
                Log.d("钱包账户",json);
                Gson gson=new Gson();
                AccountIndexBean accountIndexBean = gson.fromJson(json, AccountIndexBean.class);
                if (accountIndexBean.getErrorCode()==0){
                    AccountIndexBean.ResultsDTO resultsDTO = accountIndexBean.getResults();
                    // The flag goes both to the field the buttons read and to the preferences key
                    // isSetPayPsw.
                    setPayPassword = resultsDTO.isSetPayPassword();
                    SharedPreferencesUtil.getInstance(WalletActivity.this).putBoolean("isSetPayPsw",setPayPassword);
                    // The results object travels in message.obj and is cast back to ResultsDTO in
                    // the handler's case 1.
                    Message message=new Message();
                    message.what=1;
                    message.obj=resultsDTO;
                    handler.sendMessage(message);
                }else if (accountIndexBean.getErrorCode()==1100902){
                    // This error code sends no payload; the handler's case 4 builds the login
                    // dialog by itself.
                    handler.sendEmptyMessage(4);
                }else {
                    // Any other error shows the server's error string as a toast. It is posted
                    // to the main looper so it runs on the UI thread, after 100 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(WalletActivity.this,accountIndexBean.getErrorStr());
                        }
                    },100);
                }

            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(firstIn){
            firstIn = false;
            return;
        }
        // Same request and branches as getAccountIndex, run on each resume after the first.
        // Returning from the recharge, withdrawal or pay-password screens this activity starts
        // therefore refreshes the balance and the flag.
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                Log.d("钱包账户",json);
                Gson gson=new Gson();
                AccountIndexBean accountIndexBean = gson.fromJson(json, AccountIndexBean.class);
                if (accountIndexBean.getErrorCode()==0){
                    AccountIndexBean.ResultsDTO resultsDTO = accountIndexBean.getResults();
                    setPayPassword = resultsDTO.isSetPayPassword();
                    SharedPreferencesUtil.getInstance(WalletActivity.this).putBoolean("isSetPayPsw",setPayPassword);
                    Message message=new Message();
                    message.what=1;
                    message.obj=resultsDTO;
                    handler.sendMessage(message);
                }else if (accountIndexBean.getErrorCode()==1100902){
                    handler.sendEmptyMessage(4);
                }else {
                    // View.postDelayed also runs the toast on the UI thread, here through the
                    // balance view's message queue.
                    myblance.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(WalletActivity.this,accountIndexBean.getErrorStr());
                        }
                    },100);
                }

            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, and both cases run there.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    AccountIndexBean.ResultsDTO data= (AccountIndexBean.ResultsDTO) msg.obj;
                    // The long balance is passed to AmountUtil.changeF2Y. If that throws, the
                    // stack trace is printed and the balance view keeps its previous text.
                    long balanceAmount = data.getBalanceAmount();
                    try {
                        String s = AmountUtil.changeF2Y(balanceAmount);
                        myblance.setText(s);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case 4:
                    // A reply that arrives after the screen is gone shows nothing.
                    if (isDestroyed()) {
                        break;
                    }
                    // Confirm and cancel both end the session in the same order: app logout,
                    // finish, NIM logout, clearing SharedPreferencesUtil, dismissing the dialog
                    // and finishing all activities. Only confirm then opens the password login
                    // screen.
                    defaultTitleDialog=new DefaultTitleDialog(WalletActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {

                            MainActivity.logout(WalletActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(WalletActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            // finish() does not destroy the activity at once, so
                            // WalletActivity.this can still serve as the context for starting the
                            // login screen.
                            PswLoginActivity.start(WalletActivity.this);

                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            // Cancel runs the same steps as confirm but stops without starting
                            // PswLoginActivity.
                            MainActivity.logout(WalletActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(WalletActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    // The dialog window is made full width, as tall as its content, and centred on
                    // screen.
                    Window window = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    //设置对话框的大小
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attributes.gravity= Gravity.CENTER;
                    window.setAttributes(attributes);
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The status bar is set to white as the screen goes away, replacing the status_bar colour
        // set in onCreate.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
