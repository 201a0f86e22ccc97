/*
 * Logs a user in with a mobile number and an SMS verification code. Tapping the send button checks
 * the number and posts it to the send-code endpoint; on success a 60-second countdown runs on
 * mReckonHandler, which also shows the error toasts (what 2) posted from the HTTP callbacks.
 * Tapping login posts the number and code to the verify-code endpoint, then logs into the IM SDK
 * with the returned account and IM token, while a separate request records whether a pay password
 * is set. A successful IM login stores the user's data in shared preferences and the account
 * preferences, applies notification settings and opens the main screen. The count field is shared
 * state: nonzero means a countdown is running, and the send button stays disabled.
 */
package com.im.yixun.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.bean.AccountIndexBean;
import com.im.yixun.bean.LoginBean;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.config.preference.UserPreferences;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.Validator;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 验证码登录界面
 */
public class CodeLoginActivity extends UI implements View.OnClickListener,View.OnKeyListener {

    // 界面控件
    private EditText inputPhone;
    private EditText inputCode;
    private TextView sendCode;
    private TextView pswLogin;
    private TextView loginBtn;
    /**
     * Both send() and login() refresh these from the package info before posting; only send() puts
     * versionName in its request, as appVersion.
     */
    private String appChannel;
    private String versionName;
    /**
     * Seconds left in the resend countdown, with 0 meaning idle. send() sets it to 60, each what-0
     * tick shows it and then decrements it, and the what-1 message sets it back to 0.
     */
    private int count=0;


    //////////////////////////////////////  生命周期  //////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        initView();
    }


    //////////////////////////////////////  View初始化  //////////////////////////////////////////////

    private void initView(){
        inputPhone = findViewById(R.id.phone_numer_edit);
        inputCode = findViewById(R.id.auth_code_edit);
        sendCode = findViewById(R.id.send_again_btn);
        pswLogin = findViewById(R.id.psw_login);
        loginBtn = findViewById(R.id.login_btn);
        sendCode.setOnClickListener(this);
        pswLogin.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // Enables the send button only while the number field is non-empty and no countdown runs;
        // typing or clearing mid-countdown keeps it disabled, and the what-1 message re-enables it
        // whatever the field holds.
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0&&CodeLoginActivity.this.count==0){
                    sendCode.setEnabled(true);
                }else if(s.length()==0||CodeLoginActivity.this.count>0){
                    sendCode.setEnabled(false);
                }
            }
        });

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false never consumes the key event, so default handling applies.
        return false;
    }

    //////////////////////////////////////  事件响应  //////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_again_btn:
                // Clicks are ignored while the countdown runs, even if the button still looks
                // enabled (as in its last second, when count is 0 but a tick is still pending).
                if(count !=0 || mReckonHandler.hasMessages(0)){
                    return;
                }
                //点击获取验证码按钮，先判断phone是否为空
                if(TextUtils.isEmpty(inputPhone.getText().toString())){
                    ToastHelper.showToast(CodeLoginActivity.this, "手机号不能为空");
                }else{
                    //phone不为空，判断格式是否正确
                    if(Validator.isMobile(inputPhone.getText().toString())){
                        send();
                    }else{
                        ToastHelper.showToast(CodeLoginActivity.this, "手机输入错误");
                    }
                }
                break;
            case R.id.psw_login:
                // Finishing returns to whichever activity is below this one; no new screen is
                // started.
                finish();
                break;
            case R.id.login_btn:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Only the number's format is checked here; an empty code field is still posted and left for
     * the server to judge.
     */
    private void login(){
        if(!Validator.isMobile(inputPhone.getText().toString())){
            ToastHelper.showToast(CodeLoginActivity.this, "请输入正确的手机号");
            return;
        }
        // Cancelling aborts only an IM login that has already started (loginRequest set); while
        // the verify-code HTTP request is still in flight, cancelling just closes the dialog and
        // that request's callback still runs.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginRequest != null) {
                    loginRequest.abort();
                    onLoginDone();
                }
            }
        }).setCanceledOnTouchOutside(false);

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {

            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return;
            }
            appChannel = applicationInfo.metaData.getString("channelName");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The same cid, deviceToken and operatingSystem values as send(), plus the entered code
        // but without appVersion.
        final HashMap<String, String> params = new HashMap<>();
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        params.put("mobile", inputPhone.getText().toString());
        params.put("operatingSystem", "Android");
        params.put("verifyCode", inputCode.getText().toString());
        HttpClient.getInstance(this).post(APIModel.VERIFY_CODE_LOGIN, params, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // OkHttp's string() reads the whole body and closes it, so each response body can
                // be read only once.
                String responseStr = response.body().string();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                final LoginBean loginBean = gson.fromJson(responseStr, LoginBean.class);

                // Any nonzero errorCode takes the else branch. Errors go to mReckonHandler as what
                // 2, so the toast is shown on the thread that created the handler rather than
                // inside this callback.
                if(loginBean.getErrorCode() ==0){
                    // Starts without waiting: the account lookup runs alongside the IM login and
                    // only writes isSetPayPsw, so its result may be stored after the main screen
                    // has opened.
                    getAccountIndex(loginBean.getToken());
                    // 登录
                    loginRequest = NimUIKit.login(new LoginInfo(loginBean.getResults().getAxCode(),
                            loginBean.getResults().getImToken(), null, 0), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            // isRealName is written on every successful login; realName and
                            // idCardNo are written only when it is true.
                            SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                    .putBoolean("isRealName", loginBean.getResults().isRealName());
                            if (loginBean.getResults().isRealName()) {
                                SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                        .putSP("realName", loginBean.getResults().getRealname());
                                SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                        .putSP("idCardNo", loginBean.getResults().getIdCardNo());
                            }
                            // Clearing loginRequest here means a later cancel no longer aborts
                            // anything.
                            onLoginDone();
                            SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                    .putSP("access_token", loginBean.getToken());
                            SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                    .putSP("mobile", loginBean.getResults().getMobile());
                            SharedPreferencesUtil.getInstance(CodeLoginActivity.this)
                                    .putSP("txNo", loginBean.getResults().getTxNo());
                            // The IM account id is the server's axCode, and saveLoginInfo stores
                            // it with the IM token in Preferences.
                            DemoCache.setAccount(loginBean.getResults().getAxCode());
                            saveLoginInfo(loginBean.getResults().getAxCode(), loginBean.getResults().getImToken());
                            // 初始化消息提醒
                            initNotificationConfig();
                            // 进入主界面
                            MainActivity.start(CodeLoginActivity.this, null);
                            // Finishing keeps back navigation from the main screen from returning
                            // to this page.
                            CodeLoginActivity.this.finish();
                        }

                        @Override
                        public void onFailed(int code) {
                            onLoginDone();
                            // Codes 302 and 404 show the login_failed text; any other code is
                            // shown with its number, e.g. code 500 gives "登录失败: 500".
                            if (code == 302 || code == 404) {
                                ToastHelper.showToast(CodeLoginActivity.this, R.string.login_failed);
                            } else {
                                ToastHelper.showToast(CodeLoginActivity.this, "登录失败: " + code);
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastHelper.showToast(CodeLoginActivity.this, R.string.login_exception);
                            onLoginDone();
                        }
                    });
                }else{
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = loginBean.getErrorStr().toString();
                    mReckonHandler.sendMessage(msg);
                    // No IM login starts on this branch, so the dialog is closed here.
                    onLoginDone();
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure closes the dialog and toasts the network_error text through
                // the handler, the same path a server error takes.
                onLoginDone();
                mReckonHandler.obtainMessage(2, getString(R.string.network_error)).sendToTarget();
            }
        });
    }

    /**
     * Fetches the wallet account, with the verify-login token sent in a header, and stores
     * isSetPayPsw from it. A server error code or a network failure stores false instead.
     */
    private void getAccountIndex(String token) {
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseStr = response.body().string();
                Log.d("钱包账户", responseStr);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                AccountIndexBean accountIndexBean = gson.fromJson(responseStr, AccountIndexBean.class);

                if (accountIndexBean.getErrorCode() == 0) {
                    boolean setPayPassword = accountIndexBean.getResults().isSetPayPassword();
                    SharedPreferencesUtil.getInstance(CodeLoginActivity.this).putBoolean("isSetPayPsw", setPayPassword);
                } else {
                    SharedPreferencesUtil.getInstance(CodeLoginActivity.this).putBoolean("isSetPayPsw", false);
                }
            }

            @Override
            public void failed(IOException e) {
                SharedPreferencesUtil.getInstance(CodeLoginActivity.this).putBoolean("isSetPayPsw", false);
            }
        });
    }

    /**
     * Handle to the IM login in progress; it is non-null only between NimUIKit.login and
     * onLoginDone, and the progress dialog's cancel listener checks it.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    /**
     * Runs on each way login ends (IM success, failure or exception, server error, network
     * failure, cancel): it drops the handle and closes the progress dialog.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Applies the saved notification toggle, then the saved status-bar config. When no config is
     * saved yet, the default from DemoCache is used and saved, so later calls find it.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * Returns the MD5 of the password when the app key equals one of the three listed keys, and
     * the password unchanged otherwise; a null key matches none of them.
     */
    private String tokenFromPassword(String password) {
        String appKey = readAppKey(this);

        boolean isDemo = "YOUR_APP_KEY_1".equals(appKey)
                || "YOUR_APP_KEY_2".equals(appKey)
                || "YOUR_APP_KEY_3".equals(appKey);

        return isDemo ? MD5.getStringMD5(password) : password;
    }

    /**
     * Reads the app-key meta-data entry. Any exception, including one from a missing meta-data
     * bundle, is printed and gives null.
     */
    private static String readAppKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.metaData.getString("com.netease.nim.appKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * The progress dialog ignores outside touches; its cancel listener is empty, so cancelling
     * only hides the dialog while the request goes on.
     */
    private void send() {
        DialogMaker.showProgressDialog(this, null, "发送中...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).setCanceledOnTouchOutside(false);

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {

            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return;
            }
            appChannel = applicationInfo.metaData.getString("channelName");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", versionName);
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        params.put("mobile", inputPhone.getEditableText().toString());
        params.put("operatingSystem", "Android");
        HttpClient.getInstance(this).post(APIModel.LOGIN_SEND_CODE, params, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The dialog is closed first in both callbacks, before the response is parsed or
                // the error is posted.
                DialogMaker.dismissProgressDialog();
                String responseStr = response.body().string();
                Log.d("发送验证码", responseStr);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // The send-code response is parsed as LoginBean too, but only errorCode and
                // errorStr are read from it.
                LoginBean loginBean = gson.fromJson(responseStr, LoginBean.class);

                if(loginBean.getErrorCode() ==0){
                    // The immediate tick shows "60 s", and each later tick one second less. At the
                    // 60th second "0 s" is shown, count drops to -1 and the what-1 message resets
                    // the button right away.
                    count = 60;
                    mReckonHandler.sendEmptyMessage(0);
                }else{
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = loginBean.getErrorStr().toString();
                    mReckonHandler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
                mReckonHandler.obtainMessage(2, getString(R.string.network_error)).sendToTarget();
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the activity. It also keeps count and the send button in step.
     */
    private Handler mReckonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Disabled again on every tick, because in the last second count is already 0
                    // and the phone watcher may enable the button.
                    sendCode.setEnabled(false);
                    sendCode.setTextColor(getResources().getColor(R.color.login_hint_color));
                    sendCode.setText( count + " s");
                    count--;
                    if (count < 0) {
                        mReckonHandler.sendEmptyMessage(1);
                    }
                    else {
                        mReckonHandler.sendEmptyMessageDelayed(0,1000);
                    }
                    break;

                case 1:

                    sendCode.setText("重新获取");
                    sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                    sendCode.setEnabled(true);
                    // count goes from -1 back to 0, so onClick and the phone watcher see the idle
                    // state again.
                    count = 0;
                    break;
                case 2:
                    // obj holds the text to show: the server's errorStr, or the network error text.
                    String toastMsg = (String) msg.obj;
                    ToastUtil.showToast(CodeLoginActivity.this,toastMsg);
                    break;
            }
        }
    };

}
