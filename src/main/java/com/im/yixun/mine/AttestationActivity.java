/*
 * Lets the user submit a name and ID number for real-name verification. If a flag in
 * SharedPreferences says verification is already done, it instead shows the stored values masked
 * in disabled fields and hides the submit button. onCreate loads the flag and stored values before
 * calling initView, which depends on them. A click on submit checks that both fields are non-empty
 * and calls startRealname, which posts to the server with the stored access token. The response is
 * handled through posts to a view: success stores the flag, name and ID then finishes; one error
 * code offers a sign-out dialog; any other code shows the server's message.
 */
package com.im.yixun.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.RealNameResultBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class AttestationActivity extends UI implements View.OnClickListener {
    private EditText name_edit, id_numer_edit;
    private Button login_btn;
    /**
     * Trimmed field values, captured on each submit click before validation.
     */
    private String name;
    private String idCardNo;
    private String realName;
    private String certNo;
    /**
     * Loaded in onCreate; when true, initView switches to the read-only display.
     */
    private boolean isRealName;
    private String myRealName;
    private String myIdCardNo;
    private String nCountUserId;
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // These three reads must happen before initView, which uses all of them when the flag is
        // set.
        isRealName = SharedPreferencesUtil.getInstance(this).getBoolean("isRealName");
        myRealName = SharedPreferencesUtil.getInstance(this).getSP("realName");
        myIdCardNo = SharedPreferencesUtil.getInstance(this).getSP("idCardNo");
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        initView();
    }

    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name_edit = findViewById(R.id.name_edit);
        id_numer_edit = findViewById(R.id.id_numer_edit);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        // Read-only mode hides submit, replaces the prompt text, disables both fields, and fills
        // them with masked stored values.
        if (isRealName) {
            login_btn.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv)).setText("已完成实名认证");
            name_edit.setEnabled(false);
            id_numer_edit.setEnabled(false);

            // Masks all but the last character of a 2 to 6 character name, so a 4-character name
            // becomes three asterisks plus its last character. Names of other lengths are shown
            // unchanged.
            StringBuffer sb = new StringBuffer(myRealName);
            if (sb.toString().length() == 2) {
                sb.setCharAt(0, '*');
            }
            if (sb.toString().length() == 3) {
                sb.setCharAt(0, '*');
                sb.setCharAt(1, '*');
            }
            if (sb.toString().length() == 4) {
                sb.setCharAt(0, '*');
                sb.setCharAt(1, '*');
                sb.setCharAt(2, '*');
            }
            if (sb.toString().length() == 5) {
                sb.setCharAt(0, '*');
                sb.setCharAt(1, '*');
                sb.setCharAt(2, '*');
                sb.setCharAt(3, '*');
            }
            if (sb.toString().length() == 6) {
                sb.setCharAt(0, '*');
                sb.setCharAt(1, '*');
                sb.setCharAt(2, '*');
                sb.setCharAt(3, '*');
                sb.setCharAt(4, '*');
            }

            // Replaces indexes 1 through 16 with asterisks, keeping the first character and
            // anything from index 17 on. For an 18-character number, only the first and last
            // characters stay visible. The stored value needs at least 17 characters for these
            // calls to succeed.
            StringBuffer sb1 = new StringBuffer(myIdCardNo);
            sb1.setCharAt(1, '*');
            sb1.setCharAt(2, '*');
            sb1.setCharAt(3, '*');
            sb1.setCharAt(4, '*');
            sb1.setCharAt(5, '*');
            sb1.setCharAt(6, '*');
            sb1.setCharAt(7, '*');
            sb1.setCharAt(8, '*');
            sb1.setCharAt(9, '*');
            sb1.setCharAt(10, '*');
            sb1.setCharAt(11, '*');
            sb1.setCharAt(12, '*');
            sb1.setCharAt(13, '*');
            sb1.setCharAt(14, '*');
            sb1.setCharAt(15, '*');
            sb1.setCharAt(16, '*');
            name_edit.setText(sb.toString());
            id_numer_edit.setText(sb1.toString());
        }

    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener; the back arrow has its own.
        switch (v.getId()) {
            case R.id.login_btn:
                // Trimming makes input made only of spaces count as empty.
                name = name_edit.getText().toString().trim();
                idCardNo = id_numer_edit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, "请先填写您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(idCardNo)) {
                    ToastUtil.showToast(this, "请填写身份证号！");
                    return;
                }
                startRealname(name, idCardNo);
                break;
        }
    }

    //实名认证
    private void startRealname(String userName, String certNumber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("certNo", certNumber);
        params.put("userName", userName);
        String accessToken = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        // Touching outside does not close the progress dialog, and its cancel listener is empty,
        // so closing the dialog does not stop the request.
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);
        // Sends the ID number and name with the access token read above; the decoded errorCode
        // selects one of the three branches below.
        HttpClient.getInstance(this).postWithHeader(APIModel.REAL_NAME, params, accessToken, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String responseStr = response.body().string();
                Gson gson = new Gson();
                RealNameResultBean realNameResultBean = gson.fromJson(responseStr, RealNameResultBean.class);
                if (realNameResultBean.getErrorCode() == 0) {
                    // The work is posted to a view with a 100 ms delay so it runs on the main
                    // thread. It saves the flag, name and ID number that onCreate reads the next
                    // time this screen opens, then closes the screen.
                    name_edit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(AttestationActivity.this, "认证成功");
                            SharedPreferencesUtil.getInstance(AttestationActivity.this).putBoolean("isRealName", true);
                            SharedPreferencesUtil.getInstance(AttestationActivity.this).putSP("realName", userName);
                            SharedPreferencesUtil.getInstance(AttestationActivity.this).putSP("idCardNo", certNumber);
                            finish();
                        }
                    }, 100);

                } else if (realNameResultBean.getErrorCode() == 1100902) {
                    // Error code 1100902 opens a dialog. Both buttons log out through MainActivity
                    // and NIMClient's AuthService, clear all SharedPreferences, and finish every
                    // collected activity. Only the confirm button then opens PswLoginActivity.
                    name_edit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultTitleDialog = new DefaultTitleDialog(AttestationActivity.this,
                                    "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",
                                    new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            MainActivity.logout(AttestationActivity.this, false);
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(AttestationActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            PswLoginActivity.start(AttestationActivity.this);
                                        }
                                    }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(AttestationActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(AttestationActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // Window attributes are applied after show(), making the dialog full
                            // width, sized to its content in height, and centered.
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);
                        }
                    }, 100);
                } else {
                    // The toast is shown on the main thread, like the other branches.
                    name_edit.post(() -> ToastHelper.showToast(AttestationActivity.this, realNameResultBean.getErrorStr()));
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure only closes the progress dialog; no message is shown and the
                // fields keep their input.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

}
