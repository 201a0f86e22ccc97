/*
 * First step of finding the pay password. The user enters an ID number, which is checked locally
 * and then sent to the server to request an SMS code. The reply becomes a handler message. On
 * success the handler opens FindPayPasswordActivity with the number, which starts its own resend
 * countdown, while this screen stays open underneath. An expired-login error code shows the same
 * re-login dialog used on the next screen.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.im.yixun.utils.Validator;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class FindPayPswActivity extends UI {
	private String access_token;
	private EditText editCardNum;
	private DefaultTitleDialog defaultTitleDialog;
	/**
	 * Handler cases: 0 means the code was sent, with the number in obj. 1 shows the server error
	 * text in obj. 4 means login expired.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:

					ToastHelper.showToast(FindPayPswActivity.this, "验证码发送成功");
					Intent intent = new Intent(FindPayPswActivity.this, FindPayPasswordActivity.class);
					// The number the code was sent for comes in obj and is passed on as "idCardNo".
					intent.putExtra("idCardNo", (String) msg.obj);
					startActivity(intent);
					break;
				case 1:

					ToastHelper.showToast(FindPayPswActivity.this, (String) msg.obj);

					break;

				// Both choices log out, clear stored preferences and finish every activity. Only
				// confirm opens the password login screen.
				case 4:
					defaultTitleDialog = new DefaultTitleDialog(FindPayPswActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
						@Override
						public void confirmClick() {
							MainActivity.logout(FindPayPswActivity.this, false);
							FindPayPswActivity.this.finish();
							NIMClient.getService(AuthService.class).logout();
							SharedPreferencesUtil.getInstance(FindPayPswActivity.this).clear();
							defaultTitleDialog.dismiss();
							ActivityCollectorUtil.finishAllActivity();
							PswLoginActivity.start(FindPayPswActivity.this);
						}
					}, new DefaultTitleDialog.CancelClick() {
						@Override
						public void onCancelClick() {
							MainActivity.logout(FindPayPswActivity.this, false);
							FindPayPswActivity.this.finish();
							NIMClient.getService(AuthService.class).logout();
							SharedPreferencesUtil.getInstance(FindPayPswActivity.this).clear();
							defaultTitleDialog.dismiss();
							ActivityCollectorUtil.finishAllActivity();
						}
					});
					defaultTitleDialog.show();
					Window window = defaultTitleDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER;
					window.setAttributes(lp);
					break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_find_pay_psw);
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
		editCardNum = findViewById(R.id.id_numer_edit);
		TextView nextBtn = findViewById(R.id.next_btn);
		editCardNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled for any non-empty text. The format is checked only on click.
				if (editCardNum.getText().toString().length() > 0){
					nextBtn.setEnabled(true);
				}else {
					nextBtn.setEnabled(false);
				}
			}
		});
		// Same view as nextBtn, looked up again.
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check runs first, so blank input gets its own message rather than the
				// format one.
				if (TextUtils.isEmpty(editCardNum.getText().toString())){
					ToastHelper.showToast(FindPayPswActivity.this,"请输入证件号");
					return;
				}
				// Validator.isIDCard decides which formats are accepted. Nothing is sent unless
				// the number passes.
				if (!Validator.isIDCard(editCardNum.getText().toString())){
					ToastHelper.showToast(FindPayPswActivity.this,"证件号格式不正确");
					return;
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("cid","");
				map.put("deviceToken", DeviceIdUtil.getDeviceId(FindPayPswActivity.this));
				map.put("idCard", editCardNum.getText().toString());
				map.put("operatingSystem", "Android");
				DialogMaker.showProgressDialog(FindPayPswActivity.this, null, "稍等片刻...", true, dialog -> {

				}).setCanceledOnTouchOutside(false);
				// This is the same send-code request as on the next screen. errorCode 0 goes to
				// case 0, 1100902 goes to case 4, and any other code goes to case 1.
				HttpClient.getInstance(FindPayPswActivity.this).getWithHeader(APIModel.FIND_PAY_PASSWORD_SEND_SMS, map, access_token, new HttpClient.MyCallback() {
					@Override
					public void success(Response response) throws IOException {
						String string = response.body().string();
						Log.d("忘记支付密码获取验证码",string);
						DialogMaker.dismissProgressDialog();
						InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
						if (initPayPasswordBean.getErrorCode() == 0){
							// The number comes from the request map, so the next screen gets
							// exactly the value that was sent, even if the field is edited before
							// the reply.
							handler.sendMessage(handler.obtainMessage(0, map.get("idCard")));
						}else if (initPayPasswordBean.getErrorCode() == 1100902){
							handler.sendEmptyMessage(4);
						} else {
							Message msg = new Message();
							msg.obj = initPayPasswordBean.getErrorStr();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void failed(IOException e) {
						// A network failure only closes the progress dialog, with no message to
						// the user.
						DialogMaker.dismissProgressDialog();

					}
				});
			}
		});
	}
}
