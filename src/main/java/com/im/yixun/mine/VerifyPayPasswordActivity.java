/*
 * Checks the user's current six-digit payment password before allowing a change. When the input is
 * complete, the code posts it with the device id to the verify endpoint, using the stored access
 * token. The network callback reports back only through the Handler field, so screen changes run
 * on the main thread where that Handler was created. On success the next screen opens with the old
 * password. A rejection or network error clears the input and shows a message. An expired login
 * triggers a re-login dialog.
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
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.wynsbin.vciv.VerificationCodeInputView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class VerifyPayPasswordActivity extends UI {
    /**
     * Kept in a field because its own button callbacks must dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;
    private VerificationCodeInputView passwordInputView;
    /**
     * Set when the code is submitted and forwarded on success, so the next screen can change the
     * password without asking for it again.
     */
    private String oldPassword;
    /**
     * Read once in onCreate and sent as a header on the verify request.
     */
    private String access_token;
    /**
     * Message codes: 0 means verified, 1 means rejected with the error text in obj, and 4 means
     * the login session expired.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(VerifyPayPasswordActivity.this, "验证成功");

                    // The changePayPsw flag and the old password tell the set-password screen that
                    // it is changing an existing password.
                    Intent intent= new Intent(VerifyPayPasswordActivity.this, PayPasswordSetActivity.class);
                    intent.putExtra("changePayPsw",true);
                    intent.putExtra("oldPassword",oldPassword);
                    startActivity(intent);
                    // Finishing here means pressing back on the next screen does not return to
                    // verification.
                    finish();
                    break;
                case 1:
                    // Clears the six boxes so the user can type again immediately.
                    passwordInputView.clearCode();
                    ToastUtil.showToast(VerifyPayPasswordActivity.this, (String) msg.obj);
                    break;
                case 4:
                    // Both buttons sign the user out, clear stored preferences (including the
                    // access token) and finish all activities. Only confirm then opens the
                    // password login screen.
                    defaultTitleDialog = new DefaultTitleDialog(VerifyPayPasswordActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(VerifyPayPasswordActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(VerifyPayPasswordActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            // Login is launched last, after the activity stack has been told to
                            // finish.
                            PswLoginActivity.start(VerifyPayPasswordActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(VerifyPayPasswordActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(VerifyPayPasswordActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    // The dialog window is widened to full screen width, keeps its content height
                    // and is centred.
                    Window window = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attributes.gravity = Gravity.CENTER;
                    window.setAttributes(attributes);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        // Reuses the set-password layout; initView replaces its tip text to ask for verification.
        setContentView(R.layout.activity_pay_password_set);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
    }

    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTip = findViewById(R.id.tvTip);
        tvTip.setText("请输入支付密码，以验证身份");
        passwordInputView = findViewById(R.id.passwordInputView);
        passwordInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onComplete(String code) {
                // Guards on a full six-digit entry before sending anything.
                if (code.length() == 6) {
                    oldPassword = code;
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("cid", "");
                    hashMap.put("deviceToken", DeviceIdUtil.getDeviceId(VerifyPayPasswordActivity.this));
                    hashMap.put("password", code);
                    hashMap.put("operatingSystem", "Android");
                    // The progress dialog ignores taps outside it, and its cancel callback is
                    // empty.
                    DialogMaker.showProgressDialog(VerifyPayPasswordActivity.this, null, "稍等片刻...", true, (dialogInterface) -> {

                    }).setCanceledOnTouchOutside(false);
                    HttpClient.getInstance(VerifyPayPasswordActivity.this).postWithHeader(APIModel.VERIFY_PAY_PASSWORD, hashMap, access_token, new HttpClient.MyCallback() {
                        @Override
                        public void success(Response response) throws IOException {
                            // The dialog is dismissed before parsing, so it closes on every
                            // response, whatever the result.
                            DialogMaker.dismissProgressDialog();
                            // string() consumes the response body, so the same text is reused for
                            // both log lines.
                            String string = response.body().string();
                            Log.d("支付密码验证",string);
                            InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
                            // Error code 0 means success. 1100902 is treated as an expired login
                            // (message 4). Any other code shows the server's errorStr through
                            // message 1.
                            if (initPayPasswordBean.getErrorCode() == 0) {
                                handler.sendEmptyMessage(0);
                            } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                                handler.sendEmptyMessage(4);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = initPayPasswordBean.getErrorStr();
                                handler.sendMessage(message);
                            }

                            Log.d("设置支付密码", string);
                        }

                        @Override
                        public void failed(IOException e) {
                            // On a network failure the dialog is closed and, as for a rejection,
                            // the input is cleared and the network error shown.
                            DialogMaker.dismissProgressDialog();
                            // Same message 1 path as a rejection, with the network error text as
                            // obj.
                            handler.sendMessage(handler.obtainMessage(1, getString(R.string.network_error)));
                        }
                    });

                }
            }
        });
    }
}
