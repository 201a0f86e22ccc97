/*
 * Collects a bank card number and its reserved phone number for the user whose stored real name is
 * shown partly masked, and asks the server to start binding that card. Input flows from the two
 * edit fields through a shared TextWatcher that gates the confirm button, then through the click
 * handler's validation, then into an authenticated POST. The HTTP callback hands its outcome to
 * the handler field as a Message. That Message either opens ConfirmAddBankCardActivity with the
 * returned order id and the entered values or shows an error toast. The access token is read once
 * in onCreate and reused for the request.
 */
package com.im.yixun.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.utils.Validator;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class AddBankCardActivity extends UI {

    private EditText etBankCard, etBankCardPhone;
    private CheckBox cbFuWu;
    private TextView name;
    /**
     * Read from SharedPreferences in onCreate and passed to postWithHeader along with the request.
     */
    private String access_token;
    private Button sureBtn;
    /**
     * Assigned the newly created activity in onCreate; nothing in this class resets it.
     */
    public static AddBankCardActivity instance;
    /**
     * This Handler is created on the main thread, so it delivers to the main looper. The HTTP
     * callback posts here so that toasts and startActivity run on the UI thread. what 0 carries
     * the order id and what 1 carries the error text (the server's, or the network error).
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ToastHelper.showToast(AddBankCardActivity.this, "验证码发送成功");
                    // Card and phone are read from the fields when this message is handled, not
                    // when the request was sent, so they hold whatever the fields contain at that
                    // moment.
                    String ncountOrderId= (String) msg.obj;
                    Intent intent=new Intent(AddBankCardActivity.this, ConfirmAddBankCardActivity.class);
                    intent.putExtra("ncountOrderId",ncountOrderId);
                    intent.putExtra("bankCardNum", etBankCard.getText().toString());
                    intent.putExtra("phoneNum", etBankCardPhone.getText().toString());
                    AddBankCardActivity.this.startActivity(intent);
                    break;
                case 1:
                    ToastHelper.showToast(AddBankCardActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_add_bank_card);
        // Real name stored in SharedPreferences under realName; it is masked below before being
        // displayed.
        String userName = SharedPreferencesUtil.getInstance(this).getSP("realName");
        instance = this;
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cbFuWu = findViewById(R.id.cb_fuwu);
        etBankCard = findViewById(R.id.band_card_account_et);
        etBankCardPhone = findViewById(R.id.band_card_phone_et);
        sureBtn = findViewById(R.id.sure_band_btn);
        // One watcher is attached to both fields, so a change in either one re-evaluates both.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only checks that each field holds at least one character; format checks wait for
                // the click handler.
                if (etBankCard.getText().toString().length() > 0 &&
                        etBankCardPhone.getText().toString().length() > 0) {
                    sureBtn.setEnabled(true);
                } else {
                    sureBtn.setEnabled(false);
                }
            }
        };

        etBankCard.addTextChangedListener(textWatcher);
        etBankCardPhone.addTextChangedListener(textWatcher);

        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        // Masks every character except the last for names of 2 to 6 characters, so a 3-character
        // name becomes two asterisks followed by its last character. Names of length 1 or longer
        // than 6 are shown unchanged. setCharAt never changes the length, so at most one of these
        // branches applies.
        StringBuffer sb = new StringBuffer(userName);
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

        name = findViewById(R.id.name);
        name.setText(sb.toString());

        // Checks run in order, and the first one that fails shows a toast and returns: card empty,
        // phone empty, card format, phone format, then the agreement checkbox unticked.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etBankCard.getText().toString())) {
                    ToastHelper.showToast(AddBankCardActivity.this, "请输入银行卡号");
                    return;
                }
                if (TextUtils.isEmpty(etBankCardPhone.getText().toString())) {
                    ToastHelper.showToast(AddBankCardActivity.this, "请输入银行卡预留手机号");
                    return;
                }

                if (!Validator.checkBankCard(etBankCard.getText().toString())) {
                    ToastHelper.showToast(AddBankCardActivity.this, "银行卡号格式不正确，请检查后在试");
                    return;
                }

                if (!Validator.isMobile(etBankCardPhone.getText().toString())) {
                    ToastHelper.showToast(AddBankCardActivity.this, "手机号格式不正确，请检查后在试");
                    return;
                }

                if (!cbFuWu.isChecked()) {
                    ToastHelper.showToast(AddBankCardActivity.this, "请先同意《用户协议和隐私政策》");
                    return;
                }

                if (!TextUtils.isEmpty(etBankCard.getText().toString())) {
                    // Touching outside does not close the progress dialog. The listener passed
                    // here is onProgressDialogDismiss, which is empty, so closing the dialog does
                    // not stop the request.
                    DialogMaker.showProgressDialog(AddBankCardActivity.this, null, "稍等片刻...",
                            true, dialog -> onProgressDialogDismiss(dialog)).setCanceledOnTouchOutside(false);
                    // Request body holds the card and phone exactly as typed, the id from
                    // DeviceIdUtil, and a fixed operating-system value.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("bankCardNo", etBankCard.getText().toString());
                    params.put("cid", "");
                    params.put("deviceToken", DeviceIdUtil.getDeviceId(AddBankCardActivity.this));
                    params.put("mobile", etBankCardPhone.getText().toString());
                    params.put("operatingSystem", "Android");
                    HttpClient.getInstance(AddBankCardActivity.this).postWithHeader(APIModel.ADD_BANK_CARD, params, access_token, new HttpClient.MyCallback() {
                        @Override
                        public void success(Response response) throws IOException {
                            DialogMaker.dismissProgressDialog();
                            // An OkHttp body can be read only once, so the text is kept for both
                            // the log line and Gson.
                            String responseStr = response.body().string();
                            Log.d("绑定银行卡", responseStr);
                            Gson gson = new Gson();
                            AddBankCardBean addBankCardBean = gson.fromJson(responseStr, AddBankCardBean.class);
                            // errorCode 0 is taken as success, and results is sent as the order id
                            // for the next screen. Any other code sends the server's errorStr to
                            // be shown as a toast.
                            if (addBankCardBean.getErrorCode() == 0) {
                                Message msg=new Message();
                                msg.what=0;
                                msg.obj=addBankCardBean.getResults();
                                handler.sendMessage(msg);
                            }else{
                                Message msg=new Message();
                                msg.what=1;
                                msg.obj=addBankCardBean.getErrorStr();
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void failed(IOException e) {
                            // A network failure closes the dialog and shows the network error.
                            DialogMaker.dismissProgressDialog();
                            handler.sendMessage(handler.obtainMessage(1, getString(R.string.network_error)));
                        }
                    });

                }

            }

            // Receives the progress dialog's cancel event and does nothing with it.
            private void onProgressDialogDismiss(DialogInterface dialog) {
            }
        });

    }
}
