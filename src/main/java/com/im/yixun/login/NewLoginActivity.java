/*
 * Runs the phone-number login screen with two tabs, password and SMS verification code. changeType
 * switches between the tabs: it swaps which panel is visible and which TextWatcher watches the
 * phone field. The login button sends the form in one of two ways. Code login posts plain params.
 * Password login posts an AES-encrypted JSON body together with an RSA-encrypted AES key. Both
 * replies go to the shared loginCallback, which logs into the IM SDK, saves the returned token and
 * profile fields, opens MainActivity and finishes. mReckonHandler and the count field run the
 * resend countdown and show server error text; loginRequest holds the pending IM login so the
 * progress dialog can abort it.
 */
package com.im.yixun.login;

import android.content.Context;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.im.yixun.utils.AESUtil;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.RSAUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.Validator;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;

import javax.crypto.SecretKey;

import okhttp3.Response;

/**
 * 登录页面
 */
public class NewLoginActivity extends UI implements View.OnClickListener {
    // 被踢下线
    private static final String KICK_OUT = "KICK_OUT";
    /**
     * Intent extra keys: start() writes both, and onParseIntent reads them back to decide whether
     * to show the kick-out dialog.
     */
    private static final String KICK_OUT_DESC = "KICK_OUT_DESC";
    // 密码输入框类型：隐藏和显示
    private static final int INVISIBLE_TYPE = 129;
    /**
     * These are raw Android input types. 129 is TYPE_CLASS_TEXT (1) plus
     * TYPE_TEXT_VARIATION_PASSWORD (128), which masks the text. 145 is TYPE_CLASS_TEXT plus
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), which shows it.
     */
    private static final int VISIBLE_TYPE = 145;

    /**
     * All view fields are bound once in initView. The click handler, the watchers and changeType
     * assume onCreate has already run.
     */
    private LinearLayout pswType,codeType;//密码登录和验证码登录类型
    private TextView loginTvPsw, loginTvCode;//密码登录和验证码登录
    private View linePsw,lineCode;//密码登录和验证码登录下划线
    private EditText editPhone;//手机号
    private LinearLayout deletePhone;//清空手机号
    private LinearLayout codeArea,pswArea;//验证码登录区域和密码登录区域
    private EditText editCode;//验证码
    private TextView sendCode;//发送验证码
    private EditText editPsw;//密码
    private LinearLayout showPsw;//显示隐藏密码
    private ImageView showPswImg;//显示隐藏密码图标
    private TextView forgetPsw;//忘记密码
    private TextView loginBtn;//登录按钮
    private LinearLayout registerLayout;//注册

    /**
     * Only changeType writes this field. The login button reads it: 1 calls pswLogin, and any
     * other value calls codeLogin.
     */
    private int loginType = 1;//登录类型(1密码登录，2验证码登录)
    /**
     * Flipped on each tap of the show/hide control. Together with the input type and the eye icon
     * it must stay in step, so all three are changed together in onClick.
     */
    private boolean isShowPsw=false;//是否显示密码
    private String versionName,appChannel;
    /**
     * Set when the IM login starts and cleared by onLoginDone. While the HTTP request is still
     * pending it is null, so the dialog's cancel listener only aborts once the IM stage is under
     * way.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    public static void start(Context context) {
        // A normal entry with no kick-out; the empty description is never shown, because
        // onParseIntent returns early when the flag is false.
        start(context, false, "");
    }
    public static void start(Context context, boolean kickOut, String kickOutDesc) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an instance already in the task has every activity above
        // it finished and is reused instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        intent.putExtra(KICK_OUT_DESC, kickOutDesc);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // onParseIntent only opens a dialog, so it does not depend on the views that initView
        // binds afterwards.
        onParseIntent();
        initView();
    }

    private void initView() {
        pswType=findViewById(R.id.psw_type);
        codeType=findViewById(R.id.code_type);
        loginTvPsw=findViewById(R.id.login_tv_psw);
        // The password tab starts bold because loginType starts at 1. A first changeType(1)
        // returns early, so it would never apply this styling.
        loginTvPsw.getPaint().setFakeBoldText(true);
        linePsw=findViewById(R.id.line_psw);
        loginTvCode=findViewById(R.id.login_tv_code);
        lineCode=findViewById(R.id.line_code);
        editPhone=findViewById(R.id.phone_numer_edit);
        deletePhone=findViewById(R.id.delete_phone);
        codeArea=findViewById(R.id.code_area);
        pswArea=findViewById(R.id.psw_area);
        editCode=findViewById(R.id.auth_code_edit);
        sendCode=findViewById(R.id.send_code);
        editPsw=findViewById(R.id.password_edit);
        showPsw=findViewById(R.id.show_psw);
        showPswImg=findViewById(R.id.show_psw_img);
        forgetPsw=findViewById(R.id.forget_psw);
        loginBtn=findViewById(R.id.login_btn);
        registerLayout = findViewById(R.id.register_layout);

        // Every clickable control routes to the single onClick switch below.
        pswType.setOnClickListener(this);
        codeType.setOnClickListener(this);
        deletePhone.setOnClickListener(this);
        showPsw.setOnClickListener(this);
        sendCode.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
        // The phone and password fields start on defaultWatcher and the code field on codeWatcher.
        // changeType later moves the phone field between the two watchers, so the login-button
        // rule follows the active tab.
        editPhone.addTextChangedListener(defaultWatcher);
        editPsw.addTextChangedListener(defaultWatcher);
        editCode.addTextChangedListener(codeWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psw_type:
                changeType(1);
                break;
            case R.id.code_type:
                changeType(2);
                break;
            case R.id.delete_phone:
                editPhone.setText("");
                break;
            case R.id.show_psw:
                // Toggles between the two input types and their matching icons on each tap.
                if (!isShowPsw){
                    isShowPsw = true;
                    editPsw.setInputType(VISIBLE_TYPE);
                    showPswImg.setImageResource(R.mipmap.kejian);
                }else {
                    isShowPsw = false;
                    editPsw.setInputType(INVISIBLE_TYPE);
                    showPswImg.setImageResource(R.mipmap.bukejian);
                }
                break;
            case R.id.send_code:
                // count is 0 only when no countdown is running, so taps during the countdown are
                // ignored. The number is checked for emptiness first and then for format before
                // anything is sent.
                if(count==0){
                    if (TextUtils.isEmpty(editPhone.getText().toString())) {
                        ToastHelper.showToast(NewLoginActivity.this, "手机号不能为空");
                    } else {
                        if (Validator.isMobile(editPhone.getText().toString())) {
                            sendCode();
                        }else {
                            ToastHelper.showToast(NewLoginActivity.this, "手机输入错误");
                        }
                    }
                }
                break;
            case R.id.login_btn:
                String phone = editPhone.getText().toString();
                // The password path passes the fields as typed. Only codeLogin checks the phone
                // format before sending.
                if(loginType==1){
                    String psw = editPsw.getText().toString();
                    pswLogin(phone,psw);
                }else {
                    String code = editCode.getText().toString();
                    codeLogin(phone,code);
                }
                break;
            case R.id.register_layout://注册
                Intent registerIntent = new Intent(NewLoginActivity.this, RegisterActivity.class);
                // Both the register and forgot-password screens receive whatever phone number is
                // currently typed, under the "phone" extra.
                registerIntent.putExtra("phone",editPhone.getText().toString());
                startActivity(registerIntent);
                break;
            case R.id.forget_psw://忘记密码
                Intent intent = new Intent(NewLoginActivity.this, ForgetPswActivity.class);
                intent.putExtra("phone",editPhone.getText().toString());
                startActivity(intent);
                break;
        }
    }

    //发送验证码
    private void sendCode() {
        // Shows a progress dialog, collects the app version and device id, and posts the mobile
        // number to the send-code endpoint. A zero errorCode starts a 60-second countdown through
        // mReckonHandler; a non-zero one shows the server's errorStr.
        DialogMaker.showProgressDialog(NewLoginActivity.this, null, "发送中...",
                true, dialog -> {
                }).setCanceledOnTouchOutside(false);
        try {
            // versionName becomes the appVersion param. If the package lookup throws, the field
            // keeps its previous value, which is null on first use.
            versionName = NewLoginActivity.this.getPackageManager().getPackageInfo(
                    NewLoginActivity.this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            final ApplicationInfo info = NewLoginActivity.this.getPackageManager()
                    .getApplicationInfo(NewLoginActivity.this.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
            appChannel = info.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", versionName);
        // cid is always sent as an empty string here and in both login requests.
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(NewLoginActivity.this));
        params.put("mobile", editPhone.getEditableText().toString());
        params.put("operatingSystem", "Android");

        HttpClient.getInstance(NewLoginActivity.this).post(APIModel.LOGIN_SEND_CODE, params, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The dialog is dismissed first, so it closes on every successful response,
                // whatever errorCode it carries.
                DialogMaker.dismissProgressDialog();
                String string = response.body().string();
                Log.d("发送验证码", string);
                LoginBean loginBean = new Gson().fromJson(string, LoginBean.class);
                // Setting count to 60 and sending message 0 makes the handler show "60 s" at once
                // and then tick down once per second.
                if (loginBean.getErrorCode() == 0) {
                    count = 60;
                    mReckonHandler.sendEmptyMessage(0);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    // The error text is passed through the handler as what 2, so the toast is
                    // shown on the thread the handler was created on.
                    msg.obj = loginBean.getErrorStr().toString();
                    mReckonHandler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure only closes the dialog. count stays 0, so the user can tap
                // send again at once.
                DialogMaker.dismissProgressDialog();

            }
        });
    }

    //验证码登录
    private void codeLogin(String phone,String code) {
        // Only the phone format is checked here. codeWatcher already keeps the login button
        // disabled while the code field is empty.
        if (!Validator.isMobile(phone)) {
            ToastHelper.showToast(NewLoginActivity.this, "请输入正确的手机号");
            return;
        }
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The cancel listener only acts once the IM login has begun, aborting it and
                // clearing the dialog state.
                if (loginRequest != null) {
                    loginRequest.abort();
                    onLoginDone();
                }
            }
        }).setCanceledOnTouchOutside(false);
        try {
            versionName = NewLoginActivity.this.getPackageManager().getPackageInfo(
                    NewLoginActivity.this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            final ApplicationInfo info = NewLoginActivity.this.getPackageManager()
                    .getApplicationInfo(NewLoginActivity.this.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
            appChannel = info.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(NewLoginActivity.this));
        params.put("mobile", phone);
        params.put("operatingSystem", "Android");
        // The code is sent unencrypted, unlike the password path, which wraps its params in AES.
        params.put("verifyCode", code);

        // Shares loginCallback with pswLogin, so both tabs go through the same success and failure
        // handling.
        HttpClient.getInstance(NewLoginActivity.this).post(APIModel.VERIFY_CODE_LOGIN, params, loginCallback());
    }

    /**
     * Handles the server's login reply of both tabs: IM login, then the stored login data.
     */
    private HttpClient.MyCallback loginCallback() {
        return new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body can be read only once, so it is kept in string and parsed from there.
                String string = response.body().string();
                // 响应中含有token，不输出响应内容
                Log.d("登录信息", String.valueOf(response.code()));
                final LoginBean loginBean = new Gson().fromJson(string, LoginBean.class);
                if (loginBean.getErrorCode() == 0) {//成功
                    // The wallet lookup is fired without waiting. It writes isSetPayPsw by itself,
                    // whatever the IM login below returns. The IM login then uses the reply's
                    // axCode as the account and imToken as the token, and keeps the future in
                    // loginRequest so the dialog can abort it.
                    getAccountIndex(loginBean.getToken());
                    //登录云信
                    loginRequest = NimUIKit.login(new LoginInfo(loginBean.getResults().getAxCode(),loginBean.getResults().getImToken(), null, 0), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            handleLoginSuccess(param);
                        }

                        @Override
                        public void onFailed(int code) {
                            onLoginDone();
                            // Codes 302 and 404 get the generic failure string. Any other code is
                            // shown as its number, for example "登录失败: 500".
                            if (code == 302 || code == 404) {
                                ToastHelper.showToast(NewLoginActivity.this, R.string.login_failed);
                            } else {
                                ToastHelper.showToast(NewLoginActivity.this, "登录失败: " + code);
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastHelper.showToast(NewLoginActivity.this, R.string.login_exception);
                            onLoginDone();
                        }

                        // Runs only after both the server login and the IM login have succeeded.
                        // It saves the profile and token, records the account in DemoCache and
                        // Preferences, applies the notification settings, and then opens
                        // MainActivity. finish() takes the login screen off the back stack.
                        public void handleLoginSuccess(LoginInfo param) {
                            //保存是否实名认证信息
                            SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                    .putBoolean("isRealName", loginBean.getResults().isRealName());
                            // realName and idCardNo are written only when isRealName is true. This
                            // code does not clear them when it is false.
                            if (loginBean.getResults().isRealName()) {
                                SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                        .putSP("realName", loginBean.getResults().getRealname());
                                SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                        .putSP("idCardNo", loginBean.getResults().getIdCardNo());
                            }
                            onLoginDone();
                            //保存token
                            SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                    .putSP("access_token", loginBean.getToken());
                            SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                    .putSP("mobile", loginBean.getResults().getMobile());
                            SharedPreferencesUtil.getInstance(NewLoginActivity.this)
                                    .putSP("txNo", loginBean.getResults().getTxNo());
                            // The account goes into DemoCache and Preferences before
                            // initNotificationConfig and MainActivity run, so both can read it.
                            DemoCache.setAccount(loginBean.getResults().getAxCode());
                            saveLoginInfo(loginBean.getResults().getAxCode(),loginBean.getResults().getImToken());
                            initNotificationConfig();
                            MainActivity.start(NewLoginActivity.this, null);
                            finish();
                        }
                    });
                } else {
                    // A non-zero errorCode skips the IM login entirely. The server's message is
                    // toasted through the handler and the dialog is closed.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = loginBean.getErrorStr().toString();
                    mReckonHandler.sendMessage(msg);
                    onLoginDone();
                }
            }

            @Override
            public void failed(IOException e) {
                // An HTTP failure only closes the dialog; no message is shown to the user.
                onLoginDone();
            }
        };
    }
    /**
     * 查询钱包账户信息
     */
    private void getAccountIndex(String token) {
        // Sends the login token in a request header. isSetPayPsw is true only when errorCode is 0
        // and the reply says a pay password is set; any error code or network failure stores
        // false.
        HttpClient.getInstance(NewLoginActivity.this).getWithHeader(APIModel.ACCOUNT_INDEX, null, token,new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                Log.d("钱包账户", string);
                AccountIndexBean accountIndexBean = new Gson().fromJson(string, AccountIndexBean.class);
                if (accountIndexBean.getErrorCode() == 0) {
                    boolean setPayPassword = accountIndexBean.getResults().isSetPayPassword();
                    SharedPreferencesUtil.getInstance(NewLoginActivity.this).putBoolean("isSetPayPsw",setPayPassword);
                } else {
                    SharedPreferencesUtil.getInstance(NewLoginActivity.this).putBoolean("isSetPayPsw",false);
                }
            }

            @Override
            public void failed(IOException e) {
                SharedPreferencesUtil.getInstance(NewLoginActivity.this).putBoolean("isSetPayPsw",false);

            }
        });
    }
    //密码登录
    private void pswLogin(String phone, String psw) {
        // Builds the same params as code login, with the password in place of the code. It
        // serialises them to JSON and encrypts that JSON before posting, so the server gets
        // ciphertext plus the key needed to open it.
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
            versionName = NewLoginActivity.this.getPackageManager().getPackageInfo(
                    NewLoginActivity.this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            final ApplicationInfo info = NewLoginActivity.this.getPackageManager()
                    .getApplicationInfo(NewLoginActivity.this.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
            appChannel = info.metaData.getString("channelName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Key names match the code-login request apart from "password".
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(NewLoginActivity.this));
        params.put("mobile", phone);
        params.put("operatingSystem", "Android");
        params.put("password", psw);

        // fastjson turns the map into one JSON object string, which becomes the plaintext for AES.
        String contentJson= JSONObject.toJSONString(params);
        String aesEncryptStr= null;
        String aesKeyEncryptStr= null;
        try {
            //创建公钥
            PublicKey pubKey=RSAUtil.string2PublicKey(System.getProperty("yixun.rsaPublicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1twqJRUCFKW5+kPgTYGHGa6gfs+FELzROL53mMhBf65s5gwWoL+EcYHV+esLMuowH/MfoyITqGhLJkvuRI6pdy8fZPgRYrXU8MPjKtzyLC1SGf7IznvOYirFTWyRgjiwAxrSU3E1v63mRHa+k0jZ/M5qiu3JNTK8XR+CXibErNrWWYQIW8tgxYt72xGgebyLAub96b6sfnKU5rBCJEVxCG4yOsc+DU46Yz/67E4wT56jCGj2jLKr21R3moolcSuqXDPXW7u5bSr/xIoV0gGjzs/VJ7iK6pp248JYiOfdIXN4OFPdHo3SlzQY8fLwkYAU5hLhF8ZMajn+ECSDnSJfwwIDAQAB"));
            //用公钥加密，AES秘钥加密后，Base64编码后
            String aesKey=AESUtil.genKeyAES();
            // A fresh AES key is generated for this request and RSA-encrypted with the public key.
            // The public key comes from the yixun.rsaPublicKey system property when it is set,
            // otherwise from the built-in default. The result is Base64-encoded so it can travel
            // as text.
            aesKeyEncryptStr=RSAUtil.byte2Base64(RSAUtil.publicEncrypt(aesKey.getBytes(),pubKey));
            System.out.println("公钥加密AES秘钥并Base64编码的结果："+aesKeyEncryptStr);
            SecretKey secretKey=AESUtil.loadKeyAES(aesKey);
            // The JSON bytes are encrypted with that same AES key and Base64-encoded.
            aesEncryptStr=AESUtil.byte2Base64(AESUtil.encryptAES(contentJson.getBytes(),secretKey));
            System.out.println("AES秘钥加密实际的内容并Base64编码的结果："+aesEncryptStr);

            PrivateKey priKey=RSAUtil.string2PrivateKey("YOUR_RSA_PRIVATE_KEY");
            //用私钥解密，然后用私钥解密的key解密
            byte[] decryptedKey =RSAUtil.privateDecrypt(RSAUtil.base642Byte(aesKeyEncryptStr),priKey);
            //用私钥解密后的Key再次构建秘钥
            SecretKey decryptedSecretKey=AESUtil.loadKeyAES(new String(decryptedKey));
            // 解密校验，明文含密码，不输出
            byte[] byteContent =AESUtil.decryptAES(AESUtil.base642Byte(aesEncryptStr),decryptedSecretKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Posts both Base64 strings. If an exception fired before either was assigned, that value
        // is still null when it is posted.
        HttpClient.getInstance(NewLoginActivity.this).post(APIModel.PASSWORD_LOGIN, aesEncryptStr,aesKeyEncryptStr, loginCallback());
    }
    /**
     * count is the number shown on the resend button. 0 means idle, values from 60 down to 0 mean
     * a countdown is running, and it drops to -1 only for the moment before the reset message.
     */
    private int count=0;
    /**
     * Created as a field while the activity is being built, so it is bound to the main thread's
     * looper. what 0 is a countdown tick, 1 ends the countdown, and 2 toasts the String in obj.
     */
    private Handler mReckonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendCode.setEnabled(false);
                    sendCode.setTextColor(getResources().getColor(R.color.login_hint_color));
                    // Example: after count is set to 60, successive ticks show 60, 59 and so on
                    // down to 0. After "0 s" the decrement gives -1, and message 1 is sent at once
                    // instead of another delayed tick.
                    sendCode.setText(count + " s");
                    count--;
                    if (count < 0) {
                        mReckonHandler.sendEmptyMessage(1);
                    } else {
                        mReckonHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    sendCode.setText("重新获取");
                    sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                    sendCode.setEnabled(true);
                    // Resetting count to 0 is what lets the send_code click through again.
                    count=0;
                    break;
                case 2:
                    String errorStr = (String) msg.obj;
                    ToastUtil.showToast(NewLoginActivity.this, errorStr);
                    break;
            }
        }
    };
    /**
     * 切换登录类型
     */
    private void changeType(int type) {
        // Switching to the tab already shown is ignored, which also stops the watcher swap below
        // from registering the same watcher twice.
        if(loginType==type){
            return;
        }
        loginType = type;
        switch (type) {
            case 1:
                loginTvPsw.setTextColor(getResources().getColor(R.color.app_main_color));
                loginTvPsw.getPaint().setFakeBoldText(true);//加粗
                linePsw.setVisibility(View.VISIBLE);
                loginTvCode.setTextColor(getResources().getColor(R.color.login_font_color));
                loginTvCode.getPaint().setFakeBoldText(false);//不加粗
                lineCode.setVisibility(View.GONE);
                pswArea.setVisibility(View.VISIBLE);
                codeArea.setVisibility(View.GONE);
                forgetPsw.setVisibility(View.VISIBLE);
                // The old watcher is removed before the new one is added, so the phone field
                // always has exactly one of the two watchers.
                editPhone.removeTextChangedListener(codeWatcher);
                editPhone.addTextChangedListener(defaultWatcher);
                break;
            case 2:
                loginTvCode.setTextColor(getResources().getColor(R.color.app_main_color));
                loginTvCode.getPaint().setFakeBoldText(true);//加粗
                lineCode.setVisibility(View.VISIBLE);
                loginTvPsw.setTextColor(getResources().getColor(R.color.login_font_color));
                loginTvPsw.getPaint().setFakeBoldText(false);//不加粗
                linePsw.setVisibility(View.GONE);
                pswArea.setVisibility(View.GONE);
                codeArea.setVisibility(View.VISIBLE);
                forgetPsw.setVisibility(View.INVISIBLE);
                editPhone.removeTextChangedListener(defaultWatcher);
                editPhone.addTextChangedListener(codeWatcher);
                // codeWatcher only reacts to the next edit. An 11-character number already in the
                // field therefore enables the send button here at once.
                if(editPhone.getText().toString().length()==11){
                    sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                    sendCode.setEnabled(true);
                }
                break;
        }

    }

    TextWatcher defaultWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the phone field has text.
            if (editPhone.getText().toString().length() > 0) {
                deletePhone.setVisibility(View.VISIBLE);
            } else {
                deletePhone.setVisibility(View.GONE);
            }
            // In the password tab, login needs both the phone and the password fields to be
            // non-empty.
            if (editPhone.getText().toString().length()>0&&editPsw.getText().toString().length() > 0) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }
    };
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editPhone.getText().toString().length() > 0) {
                deletePhone.setVisibility(View.VISIBLE);
            } else {
                deletePhone.setVisibility(View.GONE);
            }
            // Only the length is checked here; the format is checked at send time. Editing the
            // phone field during a countdown can re-enable the button, but the count check in
            // onClick still blocks a resend.
            if (editPhone.getText().toString().length() == 11) {
                sendCode.setTextColor(getResources().getColor(R.color.app_main_color));
                sendCode.setEnabled(true);
            } else {
                sendCode.setTextColor(getResources().getColor(R.color.login_hint_color2));
                sendCode.setEnabled(false);
            }
            // In the code tab, login needs a non-empty phone number and a non-empty code.
            if ((editPhone.getText().toString().length() > 0) && (editCode.getText().toString().length() > 0)) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks, resets and toasts, so the delayed countdown messages stop touching
        // views after the activity is gone.
        mReckonHandler.removeMessages(0);
        mReckonHandler.removeMessages(1);
        mReckonHandler.removeMessages(2);
    }

    /**
     * 登录结束后，取消登录对话框
     */
    private void onLoginDone() {
        // Called on every end of a login attempt: success, failure, exception or cancel. It drops
        // the IM future and closes the progress dialog.
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }
    private void saveLoginInfo(final String account, final String token) {
        // Stores the IM account and IM token through Preferences, separately from the API token
        // written to SharedPreferencesUtil.
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no saved status-bar config exists, the DemoCache default is used and saved, so the
        // next call reads it back from UserPreferences.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }
    private void onParseIntent() {
        // Does nothing unless start() was called with kickOut true.
        if (!getIntent().getBooleanExtra(KICK_OUT,false)) {
            return;
        }

        String content = getIntent().getStringExtra(KICK_OUT_DESC);

        // Asks the IM SDK which client type caused the kick-out. customType is read but not used
        // in building the message.
        int client = NIMClient.getService(AuthService.class).getKickedClientType();
        int customType = NIMClient.getService(AuthService.class).getKickedCustomClientType();

        String clientStr = "";
        // Codes 16, 4, 32 and 64 map to the web, desktop, server and desktop labels; any other
        // value, including 0, falls back to the mobile label.
        switch (client) {
            case 16:
                clientStr = "网页端";
                break;
            case 4:
                clientStr = "电脑端";
                break;
            case 32:
                clientStr = "服务端";
                break;
            case 64:
                clientStr = "电脑端";
                break;
            default:
                clientStr = "移动端";
                break;
        }

        // The chosen label is formatted into the kick-out text, and the dialog shows a single OK
        // button.
        EasyAlertDialogHelper.showOneButtonDiolag(this, getString(R.string.kickout_notify),
                String.format(getString(R.string.kickout_content), clientStr),
                getString(R.string.ok), true, null);
    }

}
