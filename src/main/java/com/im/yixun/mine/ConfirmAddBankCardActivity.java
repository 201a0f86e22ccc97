/*
 * Finishes binding a bank card with an SMS code: the card number, phone number and a first order
 * id come from the launching intent, the phone is shown partly masked, and a resend countdown
 * starts at once. The resend button posts the card and phone to the add-card endpoint, which
 * answers with a fresh order id. The confirm button posts the card, the current order id and the
 * typed code to the submit endpoint. Both requests carry the stored access token and report only
 * by posting messages to the shared handler. That handler alone updates the views, shows errors,
 * closes this screen and the card entry screen on success, or offers a new login when the token is
 * rejected.
 */
package com.im.yixun.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Keeps the card, phone, order id and token in fields so the two request methods and the handler
 * all read the same values.
 */
public class ConfirmAddBankCardActivity extends UI implements View.OnClickListener {

    private TextView phoneNum;

    private EditText editCode;
    private TextView sendCodeBtn;
    private Button confirmBtn;

    private DefaultTitleDialog defaultTitleDialog;

    /**
     * Order id the submit request must send back; it starts as the intent value and is replaced
     * after each successful resend, so a code is always checked against the latest order.
     */
    private String ncountOrderId;

    private String bankCardNum;
    private String mobile;

    /**
     * Read once in onCreate and passed as a header on both requests.
     */
    private String  access_token;



    /**
     * Seconds left before resend is allowed; message 0 shows and decrements it, while messages 1
     * and 2 reset it.
     */
    private int count = 60;

    /**
     * Created on the main thread, so it runs on the main looper, and the network callbacks update
     * the UI only by posting here. Codes: 0 is a countdown tick, 1 resets the resend button, 2
     * means a code was sent, 3 shows an error text, 4 means the card was bound, 5 means the login
     * expired.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    sendCodeBtn.setEnabled(false);
                    sendCodeBtn.setTextColor(getResources().getColor(R.color.login_hint_color));
                    // The value is shown before the decrement, so from 60 the button reads "60 s"
                    // down to "0 s", 61 ticks one second apart; the tick that takes count to -1
                    // sends message 1 instead of scheduling another tick.
                    sendCodeBtn.setText(count+" s");

                    count--;

                    if (count<0){
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessageDelayed(0,1000);
                    }
                    break;

                case 1:
                    sendCodeBtn.setText("重新获取");
                    sendCodeBtn.setTextColor(getResources().getColor(R.color.app_main_color));
                    sendCodeBtn.setEnabled(true);
                    // Count is left at 0 here; a later successful resend sets it back to 60 before
                    // the countdown restarts.
                    count = 0;
                    break;

                case 2:
                    ToastHelper.showToast(ConfirmAddBankCardActivity.this,"验证码发送成功");
                    // The order id returned by the resend replaces the old one, so the next
                    // confirm pairs the new code with its own order.
                    ncountOrderId = (String) msg.obj;
                    // The countdown starts again as on opening, so the button waits for it once more.
                    count = 60;
                    handler.sendEmptyMessage(0);
                    break;

                case 3:
                    ToastHelper.showToast(ConfirmAddBankCardActivity.this, (String) msg.obj);
                    break;

                case 4:
                    ToastHelper.showToast(ConfirmAddBankCardActivity.this,"绑卡成功");
                    // The card entry screen is closed through its static instance as well, so the
                    // user lands past both steps.
                    AddBankCardActivity.instance.finish();
                    finish();
                    break;

                case 5:

                    // Both buttons log out of the app and the messaging service, clear every
                    // stored preference and close all activities; only confirm then opens the
                    // password login screen.
                    defaultTitleDialog = new DefaultTitleDialog(ConfirmAddBankCardActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick(){

                        @Override
                        public void confirmClick() {
                            MainActivity.logout(ConfirmAddBankCardActivity.this,false);
                            ConfirmAddBankCardActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(ConfirmAddBankCardActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            PswLoginActivity.start(ConfirmAddBankCardActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(ConfirmAddBankCardActivity.this,false);
                            ConfirmAddBankCardActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(ConfirmAddBankCardActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });

                    // The window layout is changed after show, stretching the dialog to full width
                    // and centring it vertically.
                    defaultTitleDialog.show();
                    Window window = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;

                    window.setAttributes(layoutParams);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_confirm_add_bank_card);

        // The phone number arrives under the key phoneNum, while the order id and card number keep
        // their own names.
        Intent intent = getIntent();
        ncountOrderId = intent.getStringExtra("ncountOrderId");
        bankCardNum = intent.getStringExtra("bankCardNum");
        mobile = intent.getStringExtra("phoneNum");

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
        phoneNum = findViewById(R.id.phone_num);
        editCode = findViewById(R.id.auth_code_edit);
        sendCodeBtn = findViewById(R.id.send_again_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        // Positions 3 to 6 are starred, so "12345678901" becomes "123****8901"; this needs a phone
        // string of at least seven characters.
        StringBuffer phoneSB = new StringBuffer(mobile);
        phoneSB.setCharAt(3,'*');
        phoneSB.setCharAt(4,'*');
        phoneSB.setCharAt(5,'*');
        phoneSB.setCharAt(6,'*');
        phoneNum.setText(phoneSB.toString());
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The countdown begins as soon as the screen opens, so resend stays disabled for the first
        // 60 seconds.
        handler.sendEmptyMessage(0);

        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm becomes enabled once the code field holds any text.
                if (editCode.getText().toString().length()>0) {
                    confirmBtn.setEnabled(true);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Resend asks for a new code; confirm submits whatever text is in the code field.
        switch (v.getId()){
            case R.id.send_again_btn:
                sendCode();
                break;
            case R.id.confirm_btn:
                String auth_code = editCode.getText().toString();
                confirmAddBankCard(auth_code);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode() {
        // Tapping outside does not close the progress dialog, and its cancel listener does
        // nothing; the dialog is dismissed in both callbacks.
        DialogMaker.showProgressDialog(ConfirmAddBankCardActivity.this, null, "稍等片刻...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);

        // The add-card body has no order id or code, because this call is the one that issues a
        // new code and order.
        Map<String, Object> map = new HashMap<>();
        map.put("bankCardNo",bankCardNum);
        map.put("cid","");
        map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        map.put("mobile",mobile);
        map.put("operatingSystem","Android");

        // The callback does no view work itself: it dismisses the progress dialog, parses the JSON
        // into the bean and posts the outcome to the handler.
        HttpClient.getInstance(this).postWithHeader(APIModel.ADD_BANK_CARD,map,access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String data =  response.body().string();
                Gson gson = new Gson();

                AddBankCardBean addBankCardBean = gson.fromJson(data, AddBankCardBean.class);

                // Error code 0 carries the new order id in results and goes to message 2; 1100902
                // opens the login-expired dialog; any other code shows the server's error text.
                if (addBankCardBean.getErrorCode() == 0) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = addBankCardBean.getResults();
                    handler.sendMessage(message);
                } else if (addBankCardBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(5);
                }else {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = addBankCardBean.getErrorStr();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
                // A transport failure shows the generic network error string through message 3.
                handler.sendMessage(handler.obtainMessage(3, getString(R.string.network_error)));
            }
        });
    }

    /**
     * 确认添加银行卡
     */
    private void confirmAddBankCard(final String auth_code){
        // Same card and device fields as the resend request, plus the current order id and the
        // typed code.
        Map<String, Object> map = new HashMap<>();
        map.put("bankCardNo",bankCardNum);
        map.put("cid","");
        map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        map.put("ncountOrderId",ncountOrderId);
        map.put("smsCode",auth_code);
        map.put("operatingSystem","Android");

        // The submit request goes to its own endpoint but uses the same token header and the same
        // callback pattern as the resend.
        HttpClient.getInstance(this).postWithHeader(APIModel.SUBMIT_ADD_BANK_CARD,map,access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String data = response.body().string();
                Gson gson = new Gson();
                AddBankCardBean addBankCardBean = gson.fromJson(data, AddBankCardBean.class);

                // Success goes to message 4, which closes this screen and the card entry screen;
                // the other codes are handled as in sendCode.
                if (addBankCardBean.getErrorCode() == 0) {
                    handler.sendEmptyMessage(4);
                } else if (addBankCardBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(5);
                }else {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = addBankCardBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                // As with resend, a network failure only shows a toast, so the user can try
                // confirming again with the same code.
                DialogMaker.dismissProgressDialog();
                handler.sendMessage(handler.obtainMessage(3, getString(R.string.network_error)));
            }
        });
    }

}
