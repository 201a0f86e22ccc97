/*
 * Takes a six-digit pay password from a code input view and sends it to the server. It does a
 * first-time set, or, when the launching intent has changePayPsw true, a change that also carries
 * the oldPassword extra. A complete entry shows a progress dialog and calls initPayPassword or
 * changePayPassword. Each posts a field map with the device id to its endpoint, authorized by the
 * access_token read in onCreate. Both callbacks dismiss the progress dialog and route by error
 * code: success and ordinary rejections go to handler, an expired token opens a logout dialog, and
 * a network error clears the input with a toast.
 */
package com.im.yixun.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

public class PayPasswordSetActivity extends UI {
    /**
     * 换新支付
     */
    private boolean changePayPsw;
    /**
     * Cleared on every failed attempt, so a rejected or unsent code does not stay on screen.
     */
    private VerificationCodeInputView passwordInputView;
    /**
     * Read once in onCreate and reused for every request made from this screen.
     */
    private String access_token;
    private DefaultTitleDialog defaultTitleDialog;
    private String oldPassword;  //修改支付密码时用到的老密码
    /**
     * what 0 (set succeeded: the isSetPayPsw flag is stored) and 2 (change succeeded) show a toast
     * and finish the screen. what 1 is a server rejection: it clears the input view and toasts the server's error string,
     * leaving the screen open for another attempt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Clearing first lets the user retype at once; the error text comes from the
                    // bean passed as msg.obj.
                    passwordInputView.clearCode();
                    InitPayPasswordBean initPayPasswordBean = (InitPayPasswordBean) msg.obj;
                    ToastUtil.showToast(PayPasswordSetActivity.this, initPayPasswordBean.getErrorStr());

                    break;
                case 0:
                    // Only the first-time set path stores the flag; what 2 after a change leaves
                    // it as it was.
                    SharedPreferencesUtil.getInstance(PayPasswordSetActivity.this).putBoolean("isSetPayPsw", true);
                    ToastUtil.showToast(PayPasswordSetActivity.this, "设置成功");
                    // finish closes this screen; PayManageActivity and PswSetActivity re-read the
                    // flag when they resume.
                    finish();
                    break;
                case 2:
                    ToastUtil.showToast(PayPasswordSetActivity.this,"修改成功");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(PayPasswordSetActivity.this, getResources().getColor(R.color.status_bar));

        setContentView(R.layout.activity_pay_password_set);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra, as started from PayManageActivity and
        // PswSetActivity, does a first-time set.
        changePayPsw = intent.getBooleanExtra("changePayPsw", false);
       // getStringExtra gives null when the extra is absent; only changePayPassword sends this
       // value.
       oldPassword = intent.getStringExtra("oldPassword");

        initView();

    }

    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordInputView = findViewById(R.id.passwordInputView);
        passwordInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {

            @Override
            public void onComplete(String password) {
                // Only an entry of exactly six characters sends a request; any other length does
                // nothing, with no dialog and no message.
                if (password.length() == 6) {
                    //显示加载消息
                    DialogMaker.showProgressDialog(PayPasswordSetActivity.this,
                            null, "稍等片刻...", true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).setCanceledOnTouchOutside(false);
                    //调用设置支付密码接口
                 if (!changePayPsw) {
                     initPayPassword(password);
                 } else {
                     changePayPassword(password);
                 }


                }
            }

            @Override
            public void onInput() {

            }
        });
    }

    /**
     * 修改密码
     */
    private void changePayPassword(String newPassword) {
        // The map becomes the request body: cid is always an empty string, deviceToken comes from
        // DeviceIdUtil, and both the new and old passwords are sent, the old one possibly null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", "");
        map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        map.put("newPassword", newPassword);
        map.put("oldPassword", oldPassword);
        map.put("operatingSystem", "Android");
        HttpClient.getInstance(this).postWithHeader(APIModel.CHANGE_PAY_PASSWORD, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Dismissed first, so the spinner closes whichever branch follows, including when
                // parsing below throws.
                DialogMaker.dismissProgressDialog();
                // body().string() consumes the body once; the same text is logged after the result
                // is dispatched.
                String string = response.body().string();
                InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
                if (initPayPasswordBean.getErrorCode() == 0) {
                    handler.sendEmptyMessage(2);
                } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                    //access_token失效，重新登录
                    passwordInputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Either button logs out through MainActivity and the NIM AuthService,
                            // clears the shared preferences and finishes every collected activity;
                            // only confirm also opens PswLoginActivity.
                            defaultTitleDialog = new DefaultTitleDialog(PayPasswordSetActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(PayPasswordSetActivity.this, false);
                                    PayPasswordSetActivity.this.finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(PayPasswordSetActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(PayPasswordSetActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(PayPasswordSetActivity.this, false);
                                    PayPasswordSetActivity.this.finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(PayPasswordSetActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // Window attributes are changed after show(), stretching the dialog to
                            // full width, wrapping its height and centering it.
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            // 设置对话框宽度为填满
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            // 设置对话框高度为包裹内容
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER;
                            // 将属性设置给窗体
                            dialogWindow.setAttributes(lp);
                        }
                    }, 100);

                } else {
                    // Any other nonzero code passes the whole bean, so handler can show its
                    // errorStr and clear the input on the handler's thread.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = initPayPasswordBean;
                    handler.sendMessage(message);
                }

                Log.d("设置支付密码", string);
            }


            @Override
            public void failed(IOException e) {
                // An IOException means no response was read; handler.post runs the input reset and
                // the network-error toast on the handler's thread, so the user can type the six
                // digits again.
                DialogMaker.dismissProgressDialog();
                handler.post(() -> {
                    passwordInputView.clearCode();
                    ToastUtil.showToast(PayPasswordSetActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    /**
     *  设置支付密码
     */
    private void initPayPassword(String password) {
        // Same flow as changePayPassword, but the body carries a single password field, the
        // request goes to INIT_PAY_PASSWORD, and success sends what 0, which stores the
        // isSetPayPsw flag.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", "");
        map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        map.put("password", password);

        map.put("operatingSystem", "Android");
        HttpClient.getInstance(this).postWithHeader(APIModel.INIT_PAY_PASSWORD, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Closed before parsing, so no branch below leaves the spinner showing.
                DialogMaker.dismissProgressDialog();
                String string = response.body().string();
                InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
                if (initPayPasswordBean.getErrorCode() == 0) {
                    handler.sendEmptyMessage(0);
                } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                    //access_token失效，重新登录
                    passwordInputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultTitleDialog = new DefaultTitleDialog(PayPasswordSetActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(PayPasswordSetActivity.this, false);
                                    PayPasswordSetActivity.this.finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(PayPasswordSetActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(PayPasswordSetActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(PayPasswordSetActivity.this, false);
                                    PayPasswordSetActivity.this.finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(PayPasswordSetActivity.this).clear();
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
                        }
                    }, 100);

                } else {
                    // The bean is the message payload; handler reads getErrorStr from it.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = initPayPasswordBean;
                    handler.sendMessage(message);
                }

                Log.d("设置支付密码", string);
            }


            @Override
            public void failed(IOException e) {
                // As in changePayPassword, a network failure clears the entered code and shows the
                // network_error string.
                DialogMaker.dismissProgressDialog();
                handler.post(() -> {
                    passwordInputView.clearCode();
                    ToastUtil.showToast(PayPasswordSetActivity.this, getString(R.string.network_error));
                });
            }
        });
    }


}
