/*
 * Screen for sending a red packet, either to one account (type 0) or into a team whose id arrives
 * as toAxCode. The user picks a packet kind from a bottom popup, then enters an amount, a count
 * and an optional greeting. Text watchers keep the shown total and the send button's enabled state
 * in step with the inputs. Sending opens a pay-password dialog; the password is first checked by
 * the server, and only when that succeeds is the send request made, after which the screen closes.
 * Both requests treat error code 1100902 as an expired login and end in a full logout. The shared
 * fields redPacketType, belowMember and userInfo carry state between the popup, the watchers and
 * the request builders.
 */
package com.im.yixun.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.bean.SendRedPacketBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.utils.CashierInputFilter;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.SoftInputUtils;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.InputPayPasswordDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class SendRedPacketActivity extends UI {
    private TextView btnSendRedPacket;
    private EditText inputMoney;
    private EditText inputWords;
    private PopupWindow popupWindow;
    private DefaultTitleDialog defaultTitleDialog;
    private InputPayPasswordDialog inputPayPasswordDialog;
    private LinearLayout changeRedPackedType;
    private TextView tvRedType, tvMoney, tvMoney1, tv_pin;
    /**
     * Target of the packet: an account code when type is 0, otherwise a team id used for the
     * member query, the member picker and the roomJid request field.
     */
    private String toAxCode;
    /**
     * Read once in onCreate and sent as the header token on both requests; a re-login clears the
     * stored preferences but not this field.
     */
    private String access_token;
    /**
     * Intent extra, -1 when absent. 0 takes the single-recipient path with one fixed packet, 1
     * shows the kind chooser and the team size, and any non-zero value sends to a team.
     */
    private int type;
    private LinearLayout redPacketCountLayout;
    private EditText inputCount;
    private TextView teamNumber;
    /**
     * Packet kind sent as the "type" field: 1 for a packet whose amount is per packet, 2 (the
     * start value) for a packet whose amount is the total, and 3 for a packet limited to one
     * picked member.
     */
    private int redPacketType = 2;
    /**
     * Sender's profile; sendRedPacket reads its name, so it must be set before the request is
     * built.
     */
    private NimUserInfo userInfo;
    private RelativeLayout belowLayout;
    private HeadImageView toSendHead;
    private TextView toSendName;
    /**
     * Member chosen in the picker for kind 3; it stays set when the kind is changed again.
     */
    private TeamMember belowMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_send_red_packet);
        Intent intent = getIntent();
        // A missing extra gives -1, which behaves like a team screen in sendRedPacket but does not
        // show the kind chooser.
        type = intent.getIntExtra("type", -1);
        toAxCode = intent.getStringExtra("toAxCode");
        Log.d("toAxCode", toAxCode);
        Log.d("toAxCode", DemoCache.getAccount());
        // Token saved at login; if none is stored, whatever the helper returns is sent as-is.
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
        initPop();
    }

    /**
     * Builds the kind popup once. Each choice sets the visible rows, the amount label and
     * redPacketType, clears both inputs and closes the popup.
     */
    private void initPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.selector_red_packet_type, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Runs on every dismissal (a choice, cancel or a touch outside) and undoes the 0.7 dimming
        // applied when the popup was shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        TextView tvPin = view.findViewById(R.id.pin);
        TextView tvPutong = view.findViewById(R.id.putong);
        TextView tvBelow = view.findViewById(R.id.below);
        TextView tvCancel = view.findViewById(R.id.cancel);
        tvPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                belowLayout.setVisibility(View.GONE);
                redPacketCountLayout.setVisibility(View.VISIBLE);
                tv_pin.setVisibility(View.VISIBLE);
                // Clearing both fields fires the watcher, which resets the total to 0.00 and
                // disables send. This runs before redPacketType changes, so the watcher still sees
                // the old kind, but two empty fields give the same result for every kind.
                inputCount.setText("");
                inputMoney.setText("");
                tvMoney1.setText("总金额：");
                tvRedType.setText("拼手气红包");
                redPacketType = 2;
                popupWindow.dismiss();
            }
        });
        tvPutong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                belowLayout.setVisibility(View.GONE);
                redPacketCountLayout.setVisibility(View.VISIBLE);
                tv_pin.setVisibility(View.GONE);
                inputCount.setText("");
                inputMoney.setText("");
                // For this kind the entered amount is per packet, so the label differs from the
                // total shown in tvMoney.
                tvMoney1.setText("单个金额：");
                tvRedType.setText("普通红包");
                redPacketType = 1;
                popupWindow.dismiss();
            }
        });
        tvBelow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 3 swaps the count row for the member row; the count stays empty, and
                // sendRedPacket sends 1 for it.
                belowLayout.setVisibility(View.VISIBLE);
                redPacketCountLayout.setVisibility(View.GONE);
                tv_pin.setVisibility(View.GONE);
                inputCount.setText("");
                inputMoney.setText("");
                tvRedType.setText("专属红包");
                tvMoney1.setText("金额：");
                redPacketType = 3;
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void initView() {
        changeRedPackedType = findViewById(R.id.change_red_type);
        tvRedType = findViewById(R.id.tv_red_type);
        belowLayout = findViewById(R.id.below_layout);
        toSendHead = findViewById(R.id.to_send_head);
        toSendName = findViewById(R.id.to_send_name);
        redPacketCountLayout = findViewById(R.id.red_packet_count_layout);
        inputCount = findViewById(R.id.input_count);
        teamNumber = findViewById(R.id.team_number);
        inputMoney = findViewById(R.id.input_money);
        inputWords = findViewById(R.id.input_words);
        tvMoney = findViewById(R.id.tv_money);
        tvMoney1 = findViewById(R.id.tv_money1);
        tv_pin = findViewById(R.id.tv_pin);
        btnSendRedPacket = findViewById(R.id.btn_send_red_packet);
        // Uses the cached profile when there is one; otherwise it is fetched, and a failed fetch
        // closes the screen.
        userInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        if (userInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(DemoCache.getAccount(), new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    setUserInfo(success, result, code);
                }

                public void setUserInfo(boolean success, final NimUserInfo result, int code) {
                    if (success) {
                        // The profile is stored 100 ms later on the main thread; until then
                        // userInfo is still null.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userInfo = result;
                            }
                        }, 100);
                    } else {
                        // Without the sender's name no packet can be sent, so the screen closes.
                        ToastHelper.showToast(SendRedPacketActivity.this, getString(R.string.network_error));
                        finish();
                    }
                }
            });
        }
        // Only type 1 shows the kind chooser and the team size; for type 0 these rows keep
        // whatever state the layout gives them.
        if (type == 1) {
            changeRedPackedType.setVisibility(View.VISIBLE);
            redPacketCountLayout.setVisibility(View.VISIBLE);
            tv_pin.setVisibility(View.VISIBLE);
            tvMoney1.setText("总金额");
            NIMClient.getService(TeamService.class).queryMemberList(toAxCode).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                @Override
                public void onResult(int code, List<TeamMember> result, Throwable exception) {
                    updateTeamMemberCount(code, result, exception);

                }

                public void updateTeamMemberCount(int code, List<TeamMember> result, Throwable exception) {
                    // The count comes straight from the returned list; a failed query leaves it
                    // unset and says so.
                    if (code != 200) {
                        ToastHelper.showToast(SendRedPacketActivity.this, getString(R.string.network_error));
                        return;
                    }
                    // The text is built from the list size, so a team of 12 members shows
                    // "本群共12人".
                    teamNumber.setText("本群共" + result.size() + "人");
                }
            });
        }
        changeRedPackedType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the popup sits at the screen bottom and not
                // above the keyboard.
                hideSoftKeyboard(SendRedPacketActivity.this);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                darkenBackground(0.7f);
            }
        });
        // Watcher for type 0: only the amount matters, so the button is enabled whenever the
        // trimmed amount is non-empty.
        TextWatcher p2pWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(inputMoney.getText().toString().trim())) {
                    btnSendRedPacket.setEnabled(false);
                    tvMoney.setText("0.00");
                } else {
                    // The amount is shown with grouping and two decimals, so 1234.5 is displayed
                    // as "1,234.50".
                    double v = Double.valueOf(inputMoney.getText().toString());
                    DecimalFormat fnum = new DecimalFormat("#,##0.00");
                    String money = fnum.format(v);
                    tvMoney.setText(money);
                    btnSendRedPacket.setEnabled(true);
                }
            }
        };
        // Watcher for team screens, attached to both the amount and the count. It reads
        // redPacketType on each change, so one instance serves all three kinds.
        TextWatcher teamWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kinds 1 and 2 need both an amount and a count before the button is enabled.
                if (redPacketType == 1 || redPacketType == 2) {
                    if (TextUtils.isEmpty(inputMoney.getText().toString())
                            || TextUtils.isEmpty(inputCount.getText().toString())) {
                        // With the count still missing, the total still follows the amount so the
                        // user sees it while the button stays disabled.
                        if (TextUtils.isEmpty(inputMoney.getText().toString())) {
                            tvMoney.setText("0.00");
                        } else {
                            double v = Double.valueOf(inputMoney.getText().toString());
                            DecimalFormat fnum = new DecimalFormat("#,##0.00");
                            String money = fnum.format(v);
                            tvMoney.setText(money);
                        }
                        btnSendRedPacket.setEnabled(false);
                    } else if (!TextUtils.isEmpty(inputMoney.getText().toString())
                            && !TextUtils.isEmpty(inputCount.getText().toString())) {
                        double money = 0;
                        if (redPacketType == 1) {
                            // a normal packet's amount is per packet, so the total is amount times count
                            money = Double.valueOf(inputMoney.getText().toString()) * Double.valueOf(inputCount.getText().toString());
                            // For amount 1.5 and count 4 the total is 6.0, displayed as "6.00".
                            DecimalFormat fnum = new DecimalFormat("#,##0.00");
                            String formatted = fnum.format(money);
                            tvMoney.setText(formatted);
                        } else {
                            // Kind 2 amounts are already the total, so the count does not change
                            // the shown figure.
                            double v = Double.valueOf(inputMoney.getText().toString());
                            DecimalFormat fnum = new DecimalFormat("#,##0.00");
                            String formatted = fnum.format(v);
                            tvMoney.setText(formatted);
                        }
                        btnSendRedPacket.setEnabled(true);
                    }
                } else {
                    // Kind 3: the count row is hidden and cleared when the kind is picked, so
                    // usually only the else branch below runs.
                    if (!TextUtils.isEmpty(inputMoney.getText().toString())
                            && !TextUtils.isEmpty(inputCount.getText().toString())) {
                        if (!TextUtils.isEmpty(inputMoney.getText().toString())
                                && !TextUtils.isEmpty(inputCount.getText().toString())) {
                            double v = Double.valueOf(inputMoney.getText().toString());
                            DecimalFormat fnum = new DecimalFormat("#,##0.00");
                            String money = fnum.format(v);
                            tvMoney.setText(money);
                        }
                    } else {
                        if (TextUtils.isEmpty(inputMoney.getText().toString())) {
                            tvMoney.setText("0.00");
                        } else {
                            double v = Double.valueOf(inputMoney.getText().toString());
                            DecimalFormat fnum = new DecimalFormat("#,##0.00");
                            String money = fnum.format(v);
                            tvMoney.setText(money);
                        }
                        btnSendRedPacket.setEnabled(false);
                    }
                    // This last check overrides the enable/disable above. For kind 3 the button
                    // needs a picked member and an amount.
                    if (belowMember == null || TextUtils.isEmpty(inputMoney.getText().toString())) {
                        btnSendRedPacket.setEnabled(false);
                    } else {
                        btnSendRedPacket.setEnabled(true);
                    }
                }
            }
        };
        // Watchers are attached once here. redPacketType is still 2 at this point, so every
        // non-zero type gets teamWatcher, and it stays attached when the kind is changed later.
        if (type == 0) {
            InputFilter[] filters = new InputFilter[]{new CashierInputFilter()};
            inputMoney.addTextChangedListener(p2pWatcher);
            // The money field always gets the same input filter; the count field gets none here.
            inputMoney.setFilters(filters);
        } else {
            if (redPacketType == 1 || redPacketType == 2) {
                InputFilter[] filters = new InputFilter[]{new CashierInputFilter()};
                inputMoney.addTextChangedListener(teamWatcher);
                inputCount.addTextChangedListener(teamWatcher);
                inputMoney.setFilters(filters);
            }
        }
        // Pressing send only opens the password dialog; the request is built after the password is
        // verified.
        btnSendRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        belowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the member picker for this team with request code 100; the chosen member
                // comes back in onActivityResult.
                Intent intent = new Intent(SendRedPacketActivity.this, BelowRedPacketActivity.class);
                intent.putExtra("teamId", toAxCode);
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The amount shown in the dialog is the formatted text from tvMoney, so for kind 1 it is
     * amount times count and not the per-packet value.
     */
    private void showPasswordDialog() {
        // The dialog is built on each show, with the total as it stands.
            inputPayPasswordDialog = new InputPayPasswordDialog(SendRedPacketActivity.this, "请输入支付密码", "红包", tvMoney.getText().toString(), true, new InputPayPasswordDialog.InputFinish() {
                @Override
                public void inputFinish(String password) {
                    inputPayPasswordDialog.dismiss();
                    // Clears the digits held by the dialog class's static input view so the next
                    // dialog starts empty.
                    InputPayPasswordDialog.passwordInputView.clearCode();
                    verifyPayPassword(password);
                }
            });
        inputPayPasswordDialog.show();
        // The keyboard is requested 300 ms later, after the dialog has been shown.
        inputMoney.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(SendRedPacketActivity.this);
            }
        }, 300);
        // The window is widened after show(), once the dialog's window exists, to span the full
        // width and sit centered.
        Window window = inputPayPasswordDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Sends the entered pay password to the verification endpoint and routes the reply. 0 goes on
     * to sendRedPacket with the same password, 1100902 offers a new login, and any other code
     * shows the server's message and asks for the password again.
     */
    private void verifyPayPassword(final String password) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("cid", "");
        hashMap.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        hashMap.put("password", password);
        hashMap.put("operatingSystem", "Android");
        // The progress dialog can be cancelled with back but not by touching outside; cancelling
        // does not stop the request.
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).postWithHeader(APIModel.VERIFY_PAY_PASSWORD, hashMap, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String string = response.body().string();
                Log.d("支付密码验证", string);
                Gson gson = new Gson();
                final InitPayPasswordBean initPayPasswordBean = gson.fromJson(string, InitPayPasswordBean.class);
                // The reply is parsed with Gson into the bean; only its error code and message are
                // read.
                if (initPayPasswordBean.getErrorCode() == 0) {
                    // Posting through a view runs the next step on the main thread, whatever
                    // thread delivers this callback.
                    inputMoney.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRedPacket(password);
                        }
                    }, 100);
                } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                    // login has expired: offer to log in again
                    inputCount.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons log out of the app and the IM service, clear stored
                            // preferences and finish every tracked activity; only confirm then
                            // opens the password login screen.
                            defaultTitleDialog = new DefaultTitleDialog(SendRedPacketActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(SendRedPacketActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(SendRedPacketActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(SendRedPacketActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;
                            window.setAttributes(params);
                        }
                    }, 100);
                } else {
                    // Any other code, such as a wrong password, shows the server message and
                    // reopens a fresh password dialog, so the user can retry without pressing send
                    // again.
                    inputMoney.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(SendRedPacketActivity.this, initPayPasswordBean.getErrorStr());
                            showPasswordDialog();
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
     * Builds the send request from the current inputs and posts it with the already verified
     * password. On code 0 the screen closes, on 1100902 the re-login dialog appears, and other
     * codes are shown as a toast.
     */
    private void sendRedPacket(final String password) {
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setCanceledOnTouchOutside(false);
        hideSoftKeyboard(SendRedPacketActivity.this);
        HashMap<String, Object> hashMap = new HashMap<>();
        // The recipient key tells the server the target kind: toAxCode for type 0, roomJid for
        // every other type.
        if (type == 0) {
            hashMap.put("toAxCode", toAxCode);
        } else {
            hashMap.put("roomJid", toAxCode);
        }
        // Kind 3 limits claiming to the picked member, sent as a one-element array; without a
        // picked member the field is left out.
        if (redPacketType == 3 && belowMember != null) {
            String[] strings = new String[1];
            strings[0] = belowMember.getAccount();
            hashMap.put("allowAxCodes", strings);
        }
        // Type 0 and kind 3 always send a count of 1. Kinds 1 and 2 send the count text unchecked;
        // the watcher has already required it to be non-empty.
        if (type == 0) {
            hashMap.put("count", String.valueOf(1));
        } else {
            if (redPacketType == 3) {
                hashMap.put("count", String.valueOf(1));
            } else {
                hashMap.put("count", inputCount.getText().toString());
            }
        }
        // An empty greeting falls back to the field's hint text, so the request always carries a
        // greeting.
        if (TextUtils.isEmpty(inputWords.getText().toString())) {
            hashMap.put("greetings", inputWords.getHint().toString());
        } else {
            hashMap.put("greetings", inputWords.getText().toString());
        }
        // The raw input is sent, not the formatted total: for kind 1 that is the per-packet amount
        // and for kinds 2 and 3 the whole amount.
        hashMap.put("money", inputMoney.getText().toString());
        hashMap.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        hashMap.put("operatingSystem", "Android");
        hashMap.put("type", String.valueOf(redPacketType));
        // Needs userInfo to be loaded; the async profile load in initView fills it 100 ms after a
        // successful fetch.
        hashMap.put("userName", userInfo.getName());
        hashMap.put("password", password);
        hashMap.put("cid", "");
        HttpClient.getInstance(this).postWithHeader(APIModel.SEND_RED_PACKET, hashMap, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                String string = response.body().string();
                Log.d("发送红包", string + "type" + redPacketType);
                Gson gson = new Gson();
                final SendRedPacketBean sendRedPacketBean = gson.fromJson(string, SendRedPacketBean.class);
                // Success closes the screen with no result set for the caller.
                if (sendRedPacketBean.getErrorCode() == 0) {
                    finish();
                } else if (sendRedPacketBean.getErrorCode() == 1100902) {
                    // login has expired: offer to log in again
                    inputCount.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultTitleDialog = new DefaultTitleDialog(SendRedPacketActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(SendRedPacketActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(SendRedPacketActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(SendRedPacketActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(SendRedPacketActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;
                            window.setAttributes(params);
                        }
                    }, 100);
                } else {
                    // Unlike verification, a failed send does not reopen the password dialog; the
                    // user presses send again, which verifies the password anew.
                    inputMoney.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(SendRedPacketActivity.this, sendRedPacketBean.getErrorStr());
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
     * Sets the alpha of this activity's window: 0.7 while the kind popup is open and 1 on
     * dismissal. The dim flag is added on each call and never cleared.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view nothing
     * happens.
     */
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; request code 100 is the only request started by this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            // Setting the member does not trigger a watcher, so the send button is set here.
            belowMember = (TeamMember) data.getExtras().getSerializable("belowMember");
            // The button follows the amount here because kind 3 needs both a member and an amount,
            // and the member is now set.
            btnSendRedPacket.setEnabled(!TextUtils.isEmpty(inputMoney.getText().toString()));
            toSendHead.loadBuddyAvatar(belowMember.getAccount());
            // The display name is looked up with the member's own team id and account.
            toSendName.setText(TeamHelper.getTeamMemberDisplayName(belowMember.getTid(), belowMember.getAccount()));
        }
    }
}
