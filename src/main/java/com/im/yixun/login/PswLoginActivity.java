/*
 * Password sign-in screen. It checks the phone and password fields and posts them to the app
 * server. On a zero error code it uses the returned IM account and token to sign in to the IM SDK,
 * and separately asks whether a payment password is set. A progress dialog stays up for the
 * attempt, and onLoginDone is the shared exit that clears the abortable IM login handle and
 * dismisses the dialog. On IM success the server token, profile fields and IM credentials are
 * saved, notification settings are applied, and the main screen replaces this one.
 */
package com.im.yixun.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class PswLoginActivity extends UI implements View.OnClickListener, View.OnKeyListener {

    // 控件
    private EditText inputPhone, inputPsw;
    private TextView loginBtn, codeLogin, forgetPsw;
    private LinearLayout register;

    /**
     * Not read or changed by any method in this class; the password field starts hidden through
     * INVISIBLE_TYPE in initView.
     */
    private boolean isShowPsw = false;

    /**
     * Raw input-type values passed straight to setInputType; initView applies INVISIBLE_TYPE to
     * the password field.
     */
    private static final int VISIBLE_TYPE = 145;
    private static final int INVISIBLE_TYPE = 129;

    /**
     * Created with the no-argument constructor during activity construction, so it binds to that
     * thread's looper. The server-error branch of login sends its toast text here instead of
     * showing it inside the HTTP callback.
     */
    private Handler mReckonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 2 is handled, and msg.obj must be a String; any other code is
                // silently dropped.
                case 2:
                    String errorStr = (String) msg.obj;
                    ToastUtil.showToast(PswLoginActivity.this, errorStr);
                    break;
            }
        }
    };

    // 被踢出
    private static final String KICK_OUT = "KICK_OUT";
    /**
     * Intent extra keys shared by start (which writes them) and onParseIntent (which reads them
     * back).
     */
    private static final String KICK_OUT_DESC = "KICK_OUT_DESC";

    // SDK加载登录请求发起后返回的“可中断”的任务，这里保留它的引用，以便在需要时中断正在进行的登录。
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Filled in by login from package metadata before the request is built.
     */
    private String versionName;
    private String appChannel;

    /**
     * Plain entry point with no kick-out notice: the flag is false and the description is empty.
     */
    public static void start(Context context) {
        start(context, false, "");
    }

    public static void start(Context context, boolean kickOut, String kickOutDesc) {
        Intent intent = new Intent(context, PswLoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes any activities stacked above an existing instance of
        // this screen instead of piling up a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        intent.putExtra(KICK_OUT_DESC, kickOutDesc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_login);

        // Views must be bound before onParseIntent may show a dialog over this layout.
        initView();

        // 解析intent
        onParseIntent();
    }

    private void initView() {

        inputPhone = findViewById(R.id.phone_numer_edit);
        inputPsw = findViewById(R.id.password_edit);
        register = findViewById(R.id.register);
        forgetPsw = findViewById(R.id.forget_psw);
        loginBtn = findViewById(R.id.login_btn);
        codeLogin = findViewById(R.id.code_login);

        // The filter is built from the digits_password string resource, so characters outside that
        // set cannot be typed into the password field.
        inputPsw.setInputType(INVISIBLE_TYPE);
        inputPsw.setFilters(new InputFilter[]{new CharacterInputFilter(inputPsw.getContext().getString(R.string.digits_password))});

        register.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        codeLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The current phone text is attached as the "phone" extra for every destination, so
        // register, forgot-password and code-login screens receive whatever was typed.
        Intent intent = new Intent();
        intent.putExtra("phone", inputPhone.getText().toString());
        switch (v.getId()) {
            case R.id.register:
                intent.setClass(PswLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                // Checks run in a fixed order and stop at the first failure: empty phone, empty
                // password, Validator.isMobile, then a minimum of 8 password characters. For
                // example, a valid number with the 7-character password "abc1234" reaches the last
                // check and shows the length toast instead of calling login.
                if (TextUtils.isEmpty(inputPhone.getText().toString())) {
                    ToastHelper.showToast(PswLoginActivity.this, "请先输入手机号");
                } else if (TextUtils.isEmpty(inputPsw.getText().toString())) {
                    ToastHelper.showToast(PswLoginActivity.this, "请先输入密码");
                } else if (!Validator.isMobile(inputPhone.getText().toString())) {
                    ToastHelper.showToast(PswLoginActivity.this, "请输入正确的手机号");
                } else if (inputPsw.getText().toString().length() < 8) {
                    ToastHelper.showToast(PswLoginActivity.this, "密码长度不正确");
                } else {
                    login();
                }
                break;
            case R.id.forget_psw:
                intent.setClass(PswLoginActivity.this, ForgetPswActivity.class);
                startActivity(intent);
                break;
            case R.id.code_login:
                intent.setClass(PswLoginActivity.this, CodeLoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /*
     * 主动登录
     */
    private void login() {
        // Cancelable progress dialog. Cancelling aborts the IM login only once loginRequest has
        // been set by the server-success branch; before the HTTP reply arrives the handle is null
        // and nothing is aborted.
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
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The channel is read from the "channelName" meta-data entry of the application
            // manifest.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return;
            }
            appChannel = appInfo.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        // Request body: cid is always sent empty, the device id comes from DeviceIdUtil, and the
        // password is sent exactly as typed.
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        params.put("mobile", inputPhone.getText().toString());
        params.put("operatingSystem", "Android");
        params.put("password", inputPsw.getText().toString());

        HttpClient.getInstance(this).post(APIModel.PASSWORD_LOGIN, params, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String str = response.body().string();

                Gson gson = new Gson();
                final LoginBean loginBean = gson.fromJson(str, LoginBean.class);

                // A zero error code means the server accepted the credentials. Any other code
                // shows getErrorStr via the handler and ends the attempt.
                if (loginBean.getErrorCode() == 0) {
                    // Starts the wallet lookup with the server token. It runs in parallel with the
                    // IM login below and does not gate it.
                    getAccountIndex(loginBean.getToken());

                    // The results' axCode and imToken become the IM account and token; the
                    // returned future is kept so the dialog's cancel listener can abort it.
                    loginRequest = NimUIKit.login(new LoginInfo(loginBean.getResults().getAxCode(), loginBean.getResults().getImToken(), null, 0), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            onLoginSuccess(param);
                        }

                        public void onLoginSuccess(LoginInfo param) {
                            LogUtil.i("登录成功", "login success");

                            // isRealName is always stored, but realName and idCardNo are only
                            // written when it is true, so earlier values stay for a non-verified
                            // account.
                            SharedPreferencesUtil.getInstance(PswLoginActivity.this).putBoolean("isRealName", loginBean.getResults().isRealName());
                            if (loginBean.getResults().isRealName()) {
                                SharedPreferencesUtil.getInstance(PswLoginActivity.this).putSP("realName", loginBean.getResults().getRealname());
                                SharedPreferencesUtil.getInstance(PswLoginActivity.this).putSP("idCardNo", loginBean.getResults().getIdCardNo());
                            }

                            onLoginDone();
                            SharedPreferencesUtil.getInstance(PswLoginActivity.this).putSP("access_token", loginBean.getToken());
                            SharedPreferencesUtil.getInstance(PswLoginActivity.this).putSP("mobile", loginBean.getResults().getMobile());
                            SharedPreferencesUtil.getInstance(PswLoginActivity.this).putSP("txNo", loginBean.getResults().getTxNo());

                            // The IM account is cached in memory and then persisted together with
                            // the IM token through Preferences.
                            DemoCache.setAccount(loginBean.getResults().getAxCode());
                            saveLoginInfo(loginBean.getResults().getAxCode(), loginBean.getResults().getImToken());

                            // 初始化消息提醒
                            initNotificationConfig();

                            MainActivity.start(PswLoginActivity.this, null);
                            // Finishing removes the login screen, so back from the main screen
                            // does not return here.
                            finish();
                        }

                        @Override
                        public void onFailed(int code) {
                            onLoginDone();

                            // 302 and 404 share the generic login_failed text; any other code is
                            // shown verbatim, for example 408 gives "登录失败: 408".
                            if (code == 302 || code == 404) {
                                ToastHelper.showToast(PswLoginActivity.this, R.string.login_failed);
                            } else {
                                ToastHelper.showToast(PswLoginActivity.this, "登录失败: " + code);
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastHelper.showToast(PswLoginActivity.this, R.string.login_exception);
                            onLoginDone();
                        }
                    });
                } else {
                    // The error text is routed through mReckonHandler, which runs it on the thread
                    // that created the activity.
                    Message msg;
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = loginBean.getErrorStr().toString();
                    mReckonHandler.sendMessage(msg);

                    onLoginDone();
                }
            }

            @Override
            public void failed(IOException e) {
                // Transport failure: the dialog is closed and the attempt ends without a message
                // to the user.
                DialogMaker.dismissProgressDialog();

                onLoginDone();
                // 失败
            }
        });
    }

    private void getAccountIndex(String token) {
        // Authenticated GET with the server token as a header and no parameters.
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_INDEX, null, token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String str = response.body().string();
                Log.d("钱包账户", str);

                AccountIndexBean bean = new Gson().fromJson(str, AccountIndexBean.class);
                // Each of the three outcomes writes isSetPayPsw: the server value on error code 0,
                // and false on a non-zero code or a network failure.
                if (bean.getErrorCode() == 0) {
                    boolean setPayPassword = bean.getResults().isSetPayPassword();
                    SharedPreferencesUtil.getInstance(PswLoginActivity.this).putBoolean("isSetPayPsw", setPayPassword);
                } else {
                    SharedPreferencesUtil.getInstance(PswLoginActivity.this).putBoolean("isSetPayPsw", false);
                }
            }

            @Override
            public void failed(IOException e) {
                SharedPreferencesUtil.getInstance(PswLoginActivity.this).putBoolean("isSetPayPsw", false);
            }
        });
    }

    /**
     * Shared exit for every login outcome. Clearing loginRequest stops a later dialog cancel from
     * aborting a finished request.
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
     * 初始化消息提醒配置
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no status-bar config has been saved yet, the default from DemoCache is used and
        // persisted, so later reads find a stored value.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * 对指定的 App Key 使用密码的 MD5 作为 token，否则直接使用密码
     */
    private String tokenFromPassword(String password) {
        // readAppKey may return null; calling equals on the constant strings keeps that from
        // throwing and simply selects the raw password.
        String appKey = readAppKey(this);
        boolean isDemo = "YOUR_NIM_APP_KEY_1".equals(appKey)
                || "YOUR_NIM_APP_KEY_2".equals(appKey)
                || "YOUR_NIM_APP_KEY_3".equals(appKey);

        return isDemo ? MD5.getStringMD5(password) : password;
    }

    /**
     * Returns the "com.netease.nim.appKey" manifest meta-data value, or null when lookup fails or
     * application info is null. Any exception is caught and logged.
     */
    private static String readAppKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.metaData.getString("com.netease.nim.appKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onParseIntent() {
        // Runs only from onCreate and reads the extras written by start.
        final boolean kickOut = getIntent().getBooleanExtra(KICK_OUT, false);
        if (kickOut) {
            String kickDesc = getIntent().getStringExtra(KICK_OUT_DESC);
            // A non-empty description from the launcher wins and is shown as-is; the SDK is
            // queried only when none was supplied.
            if (!TextUtils.isEmpty(kickDesc)) {
                EasyAlertDialogHelper.showOneButtonDiolag(PswLoginActivity.this,
                        getString(R.string.kickout_notify),
                        kickDesc, getString(R.string.ok), true, null);
                return;
            }

            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            int customClientType = NIMClient.getService(AuthService.class).getKickedCustomClientType();
            String client;
            // Maps the SDK's kicked-client code to a label: 4 and 64 share one label, 16 and 32
            // have their own, and any other value falls to the default label.
            switch (type) {
                case 16:
                    client = "网页端";
                    break;
                case 4:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                case 64:
                    client = "电脑端";
                    break;
                default:
                    client = "移动端";
                    break;
            }
            // The custom client type number is appended directly to the label before formatting
            // into kickout_content. For example, type 16 with custom type 0 gives that label
            // followed by "0".
            EasyAlertDialogHelper.showOneButtonDiolag(PswLoginActivity.this,
                    getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), client + customClientType), getString(R.string.ok), true, null);
        }
    }

    /**
     * Returning false leaves every key event unconsumed, so normal handling such as back
     * navigation still applies.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        return false;
    }

}
