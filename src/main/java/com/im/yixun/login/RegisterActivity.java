/*
 * Runs the phone-number registration screen, where the user enters a phone number, a password and
 * an SMS code. Tapping the send button posts a code request, and on success the handler
 * mReckonHandler counts `count` down once a second, locking the button until the count runs out.
 * Tapping the register button posts all three fields. On errorCode 0 it reads the wallet flag,
 * logs into the IM service with the returned credentials, stores the session in preferences and
 * opens RegisterBasicInfoActivity. loginRequest connects that IM login to the progress dialog, so
 * cancelling the dialog can abort it.
 */
package com.im.yixun.login;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.bean.AccountIndexBean;
import com.im.yixun.bean.LoginBean;
import com.im.yixun.bean.RegisterBean;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.config.preference.UserPreferences;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.Validator;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class RegisterActivity extends UI implements View.OnClickListener, View.OnKeyListener {

    /**
     * Holds the phone number and is prefilled with the "phone" intent extra; its length drives
     * both button states in the text watcher.
     */
    private EditText phone_numer_edit;
    private EditText password_edit;
    private EditText auth_code_edit;
    private TextView login_btn;
    private TextView sendCode;
    private LinearLayout back;
    /**
     * The "phone" extra from the launching intent; when it is absent the field is simply set
     * empty.
     */
    private String phone;
    private String versionName;
    private String appChannel;
    /**
     * Seconds left in the resend countdown. send() sets it to 60 on success, each tick of message
     * 1 lowers it, and message 2 resets it to 0.
     */
    private int count = 0;
    private static final int VISIBLE_TYPE = 0x91;
    private static final int INVISIBLE_TYPE = 0x81;
    private boolean isShowPsw = false;
    /**
     * Handle of the pending IM login. It is non-null only between NimUIKit.login and onLoginDone,
     * so the dialog's cancel listener can tell whether there is anything to abort.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Read before initView because initView writes this value into the phone field.
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        phone_numer_edit = findViewById(R.id.phone_numer_edit);
        password_edit = findViewById(R.id.password_edit);
        auth_code_edit = findViewById(R.id.auth_code_edit);

        sendCode = findViewById(R.id.send_code);
        login_btn = findViewById(R.id.login_btn);

        phone_numer_edit.setText(phone);

        back = findViewById(R.id.back_arrow);

        sendCode.setOnClickListener(this);
        login_btn.setOnClickListener(this);

        back.setOnClickListener(this);

        // A single watcher is shared by all three fields, so each edit re-evaluates both buttons
        // from the current contents of every field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button needs exactly 11 digits plus a non-empty password. A
                // 10-character number, or 11 characters with an empty password, leaves it disabled
                // in the hint colour.
                if (phone_numer_edit.length() == 11 && password_edit.length() >0) {
                    sendCode.setEnabled(true);
                    sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                } else {
                    sendCode.setEnabled(false);
                    sendCode.setTextColor(getResources().getColor(R.color.login_hint_color2));
                }
                // Registering only needs all three fields to be non-empty; the format of the
                // number is not checked here.
                if (phone_numer_edit.getText().toString().length() > 0
                        && password_edit.getText().toString().length() > 0
                        && auth_code_edit.getText().toString().length() > 0) {
                    login_btn.setEnabled(true);
                } else {
                    login_btn.setEnabled(false);
                }
            }
        };

        // Attaching the watcher after setText means a prefilled phone number does not run it, so
        // both buttons keep their layout state until the first edit.
        phone_numer_edit.addTextChangedListener(watcher);
        password_edit.addTextChangedListener(watcher);
        auth_code_edit.addTextChangedListener(watcher);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                register();
                break;

            case R.id.back_arrow:
                finish();
                break;

            case R.id.send_code:
                // A non-zero count, or a tick still pending in its last second, means a countdown
                // is running, so taps during it do nothing. count is 0 at start and again after
                // the countdown ends.
                if (count == 0 && !mReckonHandler.hasMessages(1)) {
                    // An empty field and a malformed number give different toasts; only a number
                    // that Validator.isMobile accepts reaches send().
                    if (TextUtils.isEmpty(phone_numer_edit.getText().toString())) {
                        ToastHelper.showToast(this,"手机号不能为空");
                    } else if (Validator.isMobile(phone_numer_edit.getText().toString())){
                        send();
                    } else {
                        ToastHelper.showToast(this,"手机输入错误");
                    }
                }

                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Returning false leaves every key event unconsumed, so normal handling continues.
        return false;
    }


    //发送验证码
    private void send() {

        // The progress dialog stays up until the request callback dismisses it; its cancel
        // listener does nothing, so cancelling only closes the dialog.
        DialogMaker.showProgressDialog(RegisterActivity.this, null, "发送中...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ApplicationInfo app = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (app == null) {
                return;
            }
            appChannel = app.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // cid is sent empty, and the device id and platform identify the requesting device
        // alongside the mobile number.
        HashMap<String,String> param = new HashMap<>();
        param.put("cid","");
        param.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        param.put("mobile",phone_numer_edit.getEditableText().toString());
        param.put("operatingSystem","Android");

        // LOGIN_SEND_CODE answers with a LoginBean whose errorCode 0 means the code was sent; any
        // other value carries a message in errorStr.
        HttpClient.getInstance(this).post(APIModel.LOGIN_SEND_CODE, param, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String responseStr = response.body().string();
                Log.d("发送验证码",responseStr);
                Gson gson = new Gson();
                LoginBean loginBean = gson.fromJson(responseStr,LoginBean.class);
                if (loginBean.getErrorCode() == 0) {
                    // Starting the countdown at 60 shows "60 S" first and "0 S" last. That makes
                    // 61 ticks, after which message 2 turns the button back into the resend label.
                    count = 60;
                    // The first tick is sent without delay so the button is disabled and shows the
                    // count as soon as the send succeeds.
                    mReckonHandler.sendEmptyMessage(1);
                } else {
                    // The toast is shown on the main thread through the handler.
                    final String errorStr = loginBean.getErrorStr().toString();
                    mReckonHandler.post(() -> ToastUtil.showToast(RegisterActivity.this, errorStr));
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
                // A network failure only dismisses the dialog and shows a toast. count stays 0, so
                // the user can tap send again.
                mReckonHandler.post(() -> ToastUtil.showToast(RegisterActivity.this, getString(R.string.network_error)));
            }
        });

    }

    //注册
    private void register() {
        DialogMaker.showProgressDialog(this, null,
                getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Before the registration reply arrives loginRequest is still null, so
                        // cancelling during the HTTP call does not abort anything.
                        if (loginRequest != null) {
                            loginRequest.abort();
                            onLoginDone();
                        }
                    }
                }).setCanceledOnTouchOutside(false);
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ApplicationInfo app = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (app == null) {
                return;
            }
            appChannel = app.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The same device fields as send(), plus the password and the SMS code the user typed.
        HashMap<String,String> param = new HashMap<>();
        param.put("cid","");
        param.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        param.put("mobile",phone_numer_edit.getEditableText().toString());
        param.put("operatingSystem","Android");
        param.put("password",password_edit.getEditableText().toString());
        param.put("verifyCode",auth_code_edit.getEditableText().toString());
        HttpClient.getInstance(this).post(APIModel.REGISTER, param, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseStr = response.body().string();
                // the response carries the access and IM tokens, so its body is not logged
                Log.d("注册信息", "response received");
                try {
                    // fastjson reads errorCode first. Only on 0 is the body bound with Gson to
                    // LoginBean; otherwise it is bound to RegisterBean to read the error text.
                    JSONObject jsonObject = JSONObject.parseObject(responseStr);
                    if (jsonObject.getInteger("errorCode") == 0) {
                        Gson g = new Gson();
                        LoginBean loginBean = g.fromJson(responseStr,LoginBean.class);
                        // The wallet query runs alongside the IM login; its result only lands in
                        // the isSetPayPsw preference, and nothing here waits for it.
                        getAccountIndex(loginBean.getToken());
                        // The IM account is the returned axCode and the password is imToken. The
                        // same pair is later saved with saveLoginInfo and DemoCache.setAccount.
                        loginRequest = NimUIKit.login(new LoginInfo(loginBean.getResults().getAxCode(), loginBean.getResults().getImToken(), null, 0), new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo param) {
                                // The real-name flag is always stored; the name and ID number are
                                // written only when the flag is true, so earlier values stay when
                                // it is false.
                                SharedPreferencesUtil.getInstance(RegisterActivity.this).putBoolean("isRealName",loginBean.getResults().isRealName());
                                if (loginBean.getResults().isRealName()) {
                                    SharedPreferencesUtil.getInstance(RegisterActivity.this).putSP("realName",loginBean.getResults().getRealname());
                                    SharedPreferencesUtil.getInstance(RegisterActivity.this).putSP("idCardNo",loginBean.getResults().getIdCardNo());
                                }
                                onLoginDone();
                                SharedPreferencesUtil.getInstance(RegisterActivity.this).putSP("access_token", loginBean.getToken());
                                SharedPreferencesUtil.getInstance(RegisterActivity.this).putSP("mobile", loginBean.getResults().getMobile());
                                SharedPreferencesUtil.getInstance(RegisterActivity.this).putSP("txNo", loginBean.getResults().getTxNo());
                                DemoCache.setAccount(loginBean.getResults().getAxCode());
                                saveLoginInfo(loginBean.getResults().getAxCode(), loginBean.getResults().getImToken());
                                initNotificationConfig();
                                // The next screen opens only after the IM login and every
                                // preference write succeed; finish removes this screen from the
                                // back stack.
                                Intent intent = new Intent(RegisterActivity.this, RegisterBasicInfoActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailed(int code) {
                                onLoginDone();
                                // Codes 302 and 404 get the generic login-failed string. Any other
                                // code is shown raw, so 408 displays "登录失败: 408".
                                if (code == 302 || code == 404) {
                                    ToastHelper.showToast(RegisterActivity.this, R.string.login_failed);
                                } else {
                                    ToastHelper.showToast(RegisterActivity.this, "登录失败: " + code);
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ToastHelper.showToast(RegisterActivity.this, R.string.login_exception);
                                onLoginDone();
                            }
                        });
                    } else {
                        // The dialog is dismissed before the error toast is queued, so the user
                        // can correct the fields and submit again.
                        onLoginDone();
                        Gson g = new Gson();
                        RegisterBean registerBean = g.fromJson(responseStr,RegisterBean.class);
                        // Same as in send(): the toast is shown on the main thread.
                        final String errorStr = registerBean.getErrorStr().toString();
                        mReckonHandler.post(() -> ToastUtil.showToast(RegisterActivity.this, errorStr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure leaves no IM login running; onLoginDone only clears the handle
                // and the dialog.
                onLoginDone();
                mReckonHandler.post(() -> ToastUtil.showToast(RegisterActivity.this, getString(R.string.network_error)));
            }
        });

    }

    private void getAccountIndex(String accessToken){
        // The access token from the registration reply goes in as a header and no query parameters
        // are sent.
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, accessToken,new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseStr = response.body().string();
                Log.d("钱包账户",responseStr);
                Gson g = new Gson();
                AccountIndexBean indexBean = g.fromJson(responseStr, AccountIndexBean.class);
                // The pay-password flag comes from the server only on errorCode 0; an error code
                // or a network failure stores false.
                if (indexBean.getErrorCode() == 0) {
                    boolean isSetPsw = indexBean.getResults().isSetPayPassword();
                    SharedPreferencesUtil.getInstance(RegisterActivity.this).putBoolean("isSetPayPsw",isSetPsw);
                } else {
                    SharedPreferencesUtil.getInstance(RegisterActivity.this).putBoolean("isSetPayPsw",false);
                }
            }

            @Override
            public void failed(IOException e) {
                SharedPreferencesUtil.getInstance(RegisterActivity.this).putBoolean("isSetPayPsw",false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both message kinds stops pending ticks from changing the button or posting more
        // messages once the screen is gone.
        mReckonHandler.removeMessages(1);
        mReckonHandler.removeMessages(2);
    }

    // what 1: one countdown tick per second; what 2: countdown finished, resend enabled again
    private Handler mReckonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick disables the button and shows the current count, then lowers it. A value
            // below zero ends the loop with message 2; otherwise the next tick is queued one
            // second later.
            if (msg.what == 1) {
                sendCode.setEnabled(false);
                sendCode.setTextColor(getResources().getColor(R.color.login_hint_color2));
                sendCode.setText(count +" S");
                count--;
                if (count < 0) {
                    // This fires once count moves from 0 to -1, so the final "0 S" tick goes
                    // straight to the reset without another one-second wait.
                    mReckonHandler.sendEmptyMessage(2);
                } else {
                    mReckonHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                sendCode.setText("重新获取");
                sendCode.setEnabled(true);
                sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                // Resetting to 0 together with no pending tick lets onClick accept the next send.
                count = 0;
            }
        }
    };


    /**
     * Clearing loginRequest first keeps a later dialog cancel from aborting a login that has
     * already finished or failed.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * The IM account and token go to Preferences, where the rest of the app can read them to reuse
     * this session.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    private void initNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // With no stored status-bar config, the default from DemoCache is used and saved, so later
        // reads find a stored value.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

}
