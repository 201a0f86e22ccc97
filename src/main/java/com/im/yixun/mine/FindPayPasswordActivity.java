/*
 * Resets the pay password using an SMS code for the ID number passed in as the "idCardNo" extra.
 * onCreate reads the stored access token and that extra, then initView wires the fields and starts
 * the resend countdown. sendCode and findPassword call the server with the token in the header.
 * Each reply becomes a message for the shared handler, which drives the countdown button, toasts
 * and the re-login dialog. findPassword runs only after the new password passes the six-character
 * check and is typed the same twice.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class FindPayPasswordActivity extends UI {
	private EditText editNewPsw;
	private EditText editNewPswSure;
	private EditText editSmsCode;
	private TextView sendCodeBtn;
	private TextView changeBtn;
	/**
	 * Seconds left on the resend button. Case 0 of the handler counts it down and case 1 sets it
	 * back to 60.
	 */
	private int count = 60;
	private String access_token;
	/**
	 * ID number from the previous screen, sent again as "idCard" whenever a new code is requested.
	 */
	private String idCardNo;
	/**
	 * Kept in a field so the dialog's own click callbacks can dismiss it.
	 */
	private DefaultTitleDialog defaultTitleDialog;

	private LinearLayout pswShow;
	private LinearLayout surePswShow;
	private ImageView imgShowPsw;
	private ImageView imgShowPswSure;

	//隐藏 type = 18;显示 type = 2
	private static final int INVISIBLE_TYPE = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	private static final int VISIBLE_TYPE = InputType.TYPE_CLASS_NUMBER;

	/**
	 * Every UI change for the countdown and both requests goes through here, keyed by what. 0 is a
	 * countdown tick, 1 ends the countdown, 2 means the code was sent, 3 shows the server error
	 * text in obj, and 4 means login expired.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
                    sendCodeBtn.setEnabled(false);
                    sendCodeBtn.setTextColor(getResources().getColor(R.color.login_hint_color));
                    // The text is set before the decrement, so starting at 60 the button shows 60
                    // s, 59 s, down to 0 s. After 0 s the count is -1, so case 1 runs at once,
                    // about 60 seconds after the first tick.
                    sendCodeBtn.setText(count + " s");
                    count --;
                    if (count < 0){
                        handler.sendEmptyMessage(1);
                    }else {
                        // Each tick schedules the next one a second later. The button stays
                        // disabled meanwhile, so sendCode can't be clicked to start a second
                        // chain.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
				case 1:
					sendCodeBtn.setText("重新获取");
					sendCodeBtn.setTextColor(getResources().getColor(R.color.app_main_color));
					sendCodeBtn.setEnabled(true);
					// Reset only here, so the next countdown starts again from 60.
					count = 60;
					break;
				case 2:
					ToastHelper.showToast(FindPayPasswordActivity.this, "验证码发送成功");
					// Starts a fresh countdown from the 60 that case 1 left behind.
					handler.sendEmptyMessage(0);
					break;
				case 3:ToastHelper.showToast(FindPayPasswordActivity.this, (String) msg.obj);

					break;

				case 4:
					// Both buttons log out of the app and the IM service, clear all stored
					// preferences including the access token, and finish every activity. Only
					// confirm then opens the password login screen.
					defaultTitleDialog = new DefaultTitleDialog(FindPayPasswordActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
						@Override
						public void confirmClick() {
							MainActivity.logout(FindPayPasswordActivity.this, false);
							FindPayPasswordActivity.this.finish();
							NIMClient.getService(AuthService.class).logout();
							SharedPreferencesUtil.getInstance(FindPayPasswordActivity.this).clear();
							defaultTitleDialog.dismiss();
							ActivityCollectorUtil.finishAllActivity();
							PswLoginActivity.start(FindPayPasswordActivity.this);
						}
					}, new DefaultTitleDialog.CancelClick() {
						@Override
						public void onCancelClick() {
							MainActivity.logout(FindPayPasswordActivity.this, false);
							FindPayPasswordActivity.this.finish();
							NIMClient.getService(AuthService.class).logout();
							SharedPreferencesUtil.getInstance(FindPayPasswordActivity.this).clear();
							defaultTitleDialog.dismiss();
							ActivityCollectorUtil.finishAllActivity();

						}
					});
					defaultTitleDialog.show();
					Window window = defaultTitleDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					// Applied after show() so the dialog spans the screen width.
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER;
					window.setAttributes(lp);
					break;
			}
		}
	};

	// true while the field is hidden: the next tap shows it
	private boolean isShowPsw = true;
	/**
	 * Separate flag for the confirm field, so each field switches between shown and hidden on its
	 * own.
	 */
	private boolean isShowSurePsw = true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(FindPayPasswordActivity.this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_find_pay_password);
		// Read once here. Both requests send it in the header.
		access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
		idCardNo = getIntent().getStringExtra("idCardNo");
        initActionBar();
		initView();
    }

	private void initView() {
		editNewPsw = findViewById(R.id.id_mew_psw_edit);
		editNewPswSure = findViewById(R.id.id_mew_psw_sure_edit);
		editSmsCode = findViewById(R.id.id_sms_code_edit);
		sendCodeBtn = findViewById(R.id.getSmsCode);
		changeBtn = findViewById(R.id.next_btn);
		pswShow = findViewById(R.id.pswShow);
		surePswShow = findViewById(R.id.surePswShow);
		imgShowPsw = findViewById(R.id.imgShowPsw);
		imgShowPswSure = findViewById(R.id.imgShowPswSure);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The change button is enabled only while all three fields hold at least one
				// character. The length and match checks wait until the click.
				if (editNewPsw.getText().toString().length() > 0 && editNewPswSure.getText().toString().length() > 0&&editSmsCode.getText().toString().length() > 0){
					changeBtn.setEnabled(true);
				}else {
					changeBtn.setEnabled(false);
				}
			}
		};
		editNewPsw.addTextChangedListener(textWatcher);
		editNewPswSure.addTextChangedListener(textWatcher);
		editSmsCode.addTextChangedListener(textWatcher);
		// Both password fields start hidden, matching the starting value of true for both toggle
		// flags.
		editNewPsw.setInputType(INVISIBLE_TYPE);
		editNewPswSure.setInputType(INVISIBLE_TYPE);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly six characters are required. This is checked before the match, so a
				// short pair gets the length message.
				if (editNewPsw.getText().toString().length() != 6){
					ToastHelper.showToast(FindPayPasswordActivity.this,"密码长度不符，请重新输入");
					return;
				}
				if (!editNewPsw.getText().toString().equals(editNewPswSure.getText().toString())){
					ToastHelper.showToast(FindPayPasswordActivity.this,"两次密码输入不一致，请检查后再试");
					return;
				}

				// Only the first password field is sent. The confirm field just had to equal it.
				findPassword();
			}
		});
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		//新支付密码可见事件
		pswShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowPsw){
					isShowPsw = false;
					// Swapping the input type is what shows or hides the digits. The icon is
					// switched to match the new state.
					editNewPsw.setInputType(VISIBLE_TYPE);
					imgShowPsw.setImageResource(R.mipmap.kejian);
				}else {
					isShowPsw = true;
					editNewPsw.setInputType(INVISIBLE_TYPE);
					imgShowPsw.setImageResource(R.mipmap.bukejian);
				}
			}
		});
		//再次输入新支付密码可见事件
		surePswShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowSurePsw){
					isShowSurePsw = false;
					editNewPswSure.setInputType(VISIBLE_TYPE);
					imgShowPswSure.setImageResource(R.mipmap.kejian);
				}else {
					isShowSurePsw = true;
					editNewPswSure.setInputType(INVISIBLE_TYPE);
					imgShowPswSure.setImageResource(R.mipmap.bukejian);
				}
			}
		});

		// The countdown starts as soon as the screen opens, without a sendCode call. The resend
		// button first becomes usable when it ends.
		handler.sendEmptyMessage(0);
	}
	/**
	 * Asks the server to send a fresh SMS code for idCardNo, with an empty cid and this device's
	 * id. The button that leads here is enabled only when no countdown is running.
	 */
	private void sendCode(){
		HashMap<String, String> map = new HashMap<>();
		map.put("cid","");
		map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
		map.put("idCard", idCardNo);
		map.put("operatingSystem", "Android");
		DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

		}).setCanceledOnTouchOutside(false);
		// GET with the token as header. The reply JSON is read as InitPayPasswordBean, and its
		// errorCode picks the handler message. 0 goes to case 2, 1100902 goes to case 4, and any
		// other code goes to case 3 with the error text.
		HttpClient.getInstance(this).getWithHeader(APIModel.FIND_PAY_PASSWORD_SEND_SMS, map, access_token, new HttpClient.MyCallback() {
			@Override
			public void success(Response response) throws IOException {
				String string = response.body().string();
				Log.d("忘记支付密码获取验证码",string);
				DialogMaker.dismissProgressDialog();
				InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
				if (initPayPasswordBean.getErrorCode() == 0){
					handler.sendEmptyMessage(2);
				}else if (initPayPasswordBean.getErrorCode() == 1100902){
					handler.sendEmptyMessage(4);
				} else {
					Message msg = new Message();
					msg.obj = initPayPasswordBean.getErrorStr();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void failed(IOException e) {
				// A network failure only closes the progress dialog. No toast is shown and the
				// countdown is not started.
				DialogMaker.dismissProgressDialog();

			}
		});
	}

	/**
	 * Posts the new password and the typed SMS code with an empty cid and this device's id. The ID
	 * number is not part of this body.
	 */
	private void findPassword(){
		HashMap<String, Object> map = new HashMap<>();
		map.put("cid","");
		map.put("deviceToken", DeviceIdUtil.getDeviceId(this));
		map.put("newPassword", editNewPsw.getText().toString());
		map.put("operatingSystem", "Android");
		map.put("smsCode", editSmsCode.getText().toString());
		DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

		}).setCanceledOnTouchOutside(false);
		HttpClient.getInstance(this).postWithHeader(APIModel.FIND_PAY_PASSWORD, map, access_token, new HttpClient.MyCallback() {
			@Override
			public void success(Response response) throws IOException {
				String string = response.body().string();
				DialogMaker.dismissProgressDialog();
				InitPayPasswordBean initPayPasswordBean = new Gson().fromJson(string, InitPayPasswordBean.class);
				if (initPayPasswordBean.getErrorCode() == 0){

					// On success the toast and finish run 100 ms later from the view's message
					// queue, not straight from the callback.
					editNewPsw.postDelayed(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(FindPayPasswordActivity.this, "设置成功");
							finish();

						}
					}, 100);
				}else if (initPayPasswordBean.getErrorCode() == 1100902){
					handler.sendEmptyMessage(4);
				} else {

					// Any other error code also shows the server's text and closes this screen,
					// leaving the user on the one that opened it.
					editNewPsw.postDelayed(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(FindPayPasswordActivity.this, initPayPasswordBean.getErrorStr());
							finish();
						}
					}, 100);
				}
			}

			@Override
			public void failed(IOException e) {
				DialogMaker.dismissProgressDialog();

			}
		});

	}
	/**
	 * Only wires the back arrow to close the screen.
	 */
	private void initActionBar() {
		findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
