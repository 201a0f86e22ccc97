/*
 * Shows the user's bound bank cards, lets them unbind a card or add one, and, when opened with the
 * "recharge" extra, pays the "money" extra from a tapped card into the wallet. Each server call
 * runs through HttpClient with the stored access_token and parses the JSON with Gson. The callback
 * then posts a message code to handler, which makes the UI changes. A recharge goes through
 * several steps in order: pay password dialog, applyRecharge, SMS code dialog, rechargeOk, then
 * getRechargeOk polling until the order succeeds, fails or runs out of queries. The order number
 * bizNo and the query budget paySureCount are fields shared by those steps.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.bean.ApplyRechargeBean;
import com.im.yixun.bean.BankCardListBean;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.mine.adapter.BankCradsAdapter;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.SoftInputUtils;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.InputPayPasswordDialog;
import com.im.yixun.weight.InputSmsCodeDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.wynsbin.vciv.DensityUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

//银行卡列表
public class BankCardsActivity extends UI {
    /**
     * Message codes for handler: each network callback reports its outcome by sending one of
     * these, and handleMessage switches on them.
     */
    private static final int GET_BANK_CARD_LIST = 0;
    private static final int SHOW_ERROR_MESSAGE = 1;
    private static final int DELETE_BANK_CARD = 2;
    private static final int RECHARGE_MONEY = 3;
    private static final int APPLY_RECHARGE = 4;
    private static final int RECHARGE_OK = 5;
    private static final int RECHARGE_SUCCESS = 6;
    private static final int GET_RECHARGE_OK = 7;
    private static final int RECHARGE_SHAN_OF = 8;
    private static final int RECHARGE_FAIL = 9;
    private static final int REQUEST_EXPIRED = 10; //登录信息失效
    private PopupWindow popupWindow;
    private TextView delete_card;
    private RecyclerView rvBankCard;
    private BankCradsAdapter bankCradsAdapter;
    /**
     * Starts empty and is handed to the adapter in initView; getBankCardList replaces the whole
     * reference with the server's list, which GET_BANK_CARD_LIST then gives to the adapter.
     */
    private List<BankCardListBean.ResultsDTO> bankCardList = new ArrayList<>();
    /**
     * Read once in onCreate from shared preferences and sent as the header credential on every
     * request in this class.
     */
    private String access_token;
    /**
     * When false, tapping a card does nothing and only unbinding and adding cards are available.
     */
    private boolean recharge;
    /**
     * Amount text from the intent; rechargeMoney strips "元" from it in place before formatting it
     * for the password dialog.
     */
    private String money;
    /**
     * Keeps the "money" extra exactly as received, before rechargeMoney strips it; it is sent as
     * the businessType parameter and forwarded as "money" to RechargeOkActivity.
     */
    private String businessType;
    private InputPayPasswordDialog inputPayPasswordDialog; //输入支付密码确认框
    private InputSmsCodeDialog inputSmsCodeDialog; //输入短信验证码弹窗
    private String bizNo; //银行卡充值，通知服务端需要发送短信验证码的时候订单号
    private int paySureCount = 90; //页面查询充值结果的次数记录

    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it; a new one is built each
     * time REQUEST_EXPIRED arrives.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getBankCardList so the adapter exists when GET_BANK_CARD_LIST
        // is handled; the popup and SMS dialog are only needed after user actions.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_bank_cards);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        Intent intent = getIntent();
        recharge = intent.getBooleanExtra("recharge",false);
        money = intent.getStringExtra("money");
        businessType = money;
        initView();
        getBankCardList();
        initDeletePopupWindow();
        initSmsCodeDialog();
    }
    //短信验证弹窗
    private void initSmsCodeDialog() {
        // Built once and reused for every recharge; APPLY_RECHARGE shows it after the server has
        // accepted the pay password.
        inputSmsCodeDialog = new InputSmsCodeDialog(this, "请输入验证码", "零钱充值需进行短信验证", new InputSmsCodeDialog.InputFinish() {
            @Override
            public void inputFinish(String result) {
                // The entered code goes straight to rechargeOk, and the input is cleared so the
                // next recharge starts with an empty field.
                rechargeOk(result);
                inputSmsCodeDialog.passwordInputView.clearCode();
                inputSmsCodeDialog.dismiss();
            }
        });
    }

    //删除银行卡
    private void initDeletePopupWindow() {
        View deletePopupView = LayoutInflater.from(this).inflate(R.layout.delete_popupwindow, null);
        // Full-width bottom sheet; the one delete_card view gets a new click listener every time a
        // card's child view is clicked.
        popupWindow = new PopupWindow(deletePopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置popupWindow里的按钮的事件
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //要为popupWindow设置一个背景才有效

        delete_card = deletePopupView.findViewById(R.id.delete_card);
        View cancel = deletePopupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Every way of closing the popup, whether cancel, delete or an outside tap, passes through
        // here and restores the window alpha that was lowered when it opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow隐藏时恢复屏幕正常透明度
                darkenBackground(1.f);
            }
        });
    }

    //银行卡列表数据获取
    private void getBankCardList() {
        // The progress dialog can be cancelled with back but not by touching outside; every path
        // of the callback below dismisses it.
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_BANK_CARD, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body can be read only once, so the string is kept and parsed from it.
                String json = response.body().string();
                Log.d("银行卡列表", json);
                Gson gson = new Gson();
                DialogMaker.dismissProgressDialog();
                BankCardListBean bankCardListBean = gson.fromJson(json, BankCardListBean.class);
                // Error code 0 means success; 1100902 is the code every callback here treats as an
                // expired login; anything else shows the server's error text as a toast.
                if (bankCardListBean.getErrorCode() == 0) {
                    bankCardList = bankCardListBean.getResults();
                    handler.sendEmptyMessage(GET_BANK_CARD_LIST);
                } else if (bankCardListBean.getErrorCode() == 1100902){
                        handler.sendEmptyMessage(REQUEST_EXPIRED); //登录过期
                }else {
                    Message message = new Message();
                    message.what = SHOW_ERROR_MESSAGE;
                    message.obj = bankCardListBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure only closes the progress dialog; no message is shown and the
                // list stays as it was.
                DialogMaker.dismissProgressDialog();
            }
        });

    }

    private void initView() {
        rvBankCard = findViewById(R.id.rv_bank_card);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter starts with the empty list; data arrives later through setNewData.
        bankCradsAdapter = new BankCradsAdapter(bankCardList);
        rvBankCard.setLayoutManager(new LinearLayoutManager(this));
        // The "add card" view is attached as a footer, so it appears below the cards; tapping it
        // opens AddBankCardActivity with request code 1000, which onActivityResult uses to reload
        // the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.bank_card_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 15));
        headerView.setLayoutParams(layoutParams);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addCardIntent = new Intent(BankCardsActivity.this, AddBankCardActivity.class);
                startActivityForResult(addCardIntent,1000);
            }
        });
        bankCradsAdapter.addFooterView(headerView);
        rvBankCard.setAdapter(bankCradsAdapter);
        bankCradsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Card taps start a recharge only in recharge mode, using the card at the tapped
                // position in the adapter's current data.
                List<BankCardListBean.ResultsDTO> data = bankCradsAdapter.getData();
               if(recharge){
                   rechargeMoney(data.get(position));
               }
            }
        });
        bankCradsAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<BankCardListBean.ResultsDTO> data = bankCradsAdapter.getData();
                // Any child click the adapter reports opens the unbind popup and dims the activity
                // to 0.7 alpha.
                popupWindow.showAtLocation(rvBankCard, Gravity.BOTTOM, 0, 0);
                darkenBackground(0.7f);
                delete_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this click's position, so the delete button always
                        // acts on the card whose child was last clicked.
                        delete(data.get(position));
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    //充值到钱包
    private void rechargeMoney(BankCardListBean.ResultsDTO resultsDTO) {
        //处理充值金额的字符串数格式
        money = money.replaceAll("元","");
        // Example: "1234.5元" becomes "1234.5" and is shown as "1,234.50"; text that is still not a
        // number after stripping makes Double.valueOf throw NumberFormatException, and a null
        // money throws before that.
        Double moneyD = Double.valueOf(money);
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

        // The dialog is stored in a field because RECHARGE_MONEY reopens this same instance, with
        // the same card, after a server error.
        inputPayPasswordDialog = new InputPayPasswordDialog(this, "请输入支付密码", "充值到零钱", decimalFormat.format(moneyD), false, new InputPayPasswordDialog.InputFinish() {
            @Override
            public void inputFinish(String result) {
                applyRecharge(resultsDTO,result);
                inputPayPasswordDialog.dismiss();
            }
        });
        inputPayPasswordDialog.show();
        // The keyboard is requested 300 ms later so the dialog's input has time to appear first.
        rvBankCard.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(BankCardsActivity.this);
            }
        }, 300);
        // After show, the dialog window is stretched to full width and centred; the same layout is
        // applied whenever a dialog is shown in this class.
        Window window = inputPayPasswordDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    //充值到钱包，成功后等待短信验证码
    private void applyRecharge(BankCardListBean.ResultsDTO resultsDTO, String payPassword) {
        // Starts an order for the card's agreement number using the pay password; on success the
        // server returns bizNo and an SMS code is sent to the user.
        HashMap<String, Object> params = new HashMap<>();
        params.put("businessType", businessType);
        params.put("cardAgrNo", resultsDTO.getBindCardAgrNo());
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        params.put("operatingSystem", "Android");
        params.put("password", payPassword);
        params.put("payChannel", "XZT");
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).postWithHeader(APIModel.RECHARGE, params, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                Gson gson = new Gson();
                DialogMaker.dismissProgressDialog();
                ApplyRechargeBean applyRechargeBean = gson.fromJson(json, ApplyRechargeBean.class);
                if (applyRechargeBean.getErrorCode() == 0) {
                    Message message = new Message();
                    message.what = APPLY_RECHARGE;
                    // The order number travels in msg.obj so the handler can store it in bizNo.
                    message.obj = applyRechargeBean.getResults().getBizNo();
                    handler.sendMessage(message);
                } else if (applyRechargeBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(REQUEST_EXPIRED); //登录过期
                }else {
                    // A rejected request, for example a wrong password, goes to RECHARGE_MONEY,
                    // which shows the error and reopens the password dialog for another try.
                    Message message = new Message();
                    message.what = RECHARGE_MONEY;
                    message.obj = applyRechargeBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    //充值申请后确认
    private void rechargeOk(String smsCode) {
        // Built as six '|' characters with nothing between them and sent as deviceInfo.
        StringBuffer deviceInfo = new StringBuffer();
        deviceInfo.append("|").append("|").append("|").append("|").append("|").append("|").append("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", "");
        params.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        params.put("deviceInfo", deviceInfo.toString());
        params.put("operatingSystem", "Android");
        // bizNo is set by APPLY_RECHARGE, so this step is only meaningful after applyRecharge
        // succeeded and the SMS dialog was shown.
        params.put("orderId", bizNo);
        // The smsCode is the value the SMS dialog passed to inputFinish.
        params.put("smsCode", smsCode);
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

        }).setCanceledOnTouchOutside(false);
        // On success the progress dialog is left open on purpose: polling continues under it until
        // RECHARGE_SUCCESS, RECHARGE_FAIL, RECHARGE_SHAN_OF or an error message dismisses it.
        HttpClient.getInstance(this).postWithHeader(APIModel.RECHARGE_OK, params, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                Log.d("充值确认", json);
                Gson gson = new Gson();

                InitPayPasswordBean initPayPasswordBean = gson.fromJson(json, InitPayPasswordBean.class);
                if (initPayPasswordBean.getErrorCode() == 0) {
                    // The first status query goes out directly from this callback; later ones are
                    // scheduled through GET_RECHARGE_OK.
                    getRechargeOk();
                } else if(initPayPasswordBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(REQUEST_EXPIRED); //登录过期
                }else {
                    DialogMaker.dismissProgressDialog();
                    Message message = new Message();
                    message.what = RECHARGE_OK;
                    message.obj = initPayPasswordBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    //查询充值结果，处理中时继续查询，直到次数用完
    private void getRechargeOk() {
        // Asks for the status of the order stored in bizNo; results holds a status string compared
        // against "SUCCESS", "PAYING" and "FAIL".
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", bizNo);
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_RECHARGE_OK, params, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {

                // Every response, including error codes, uses up one of the paySureCount queries.
                // The count starts at 90 again for each new order.
                paySureCount--;
                String json = response.body().string();
                Log.d("充值确认", json);
                Gson gson = new Gson();
                AddBankCardBean addBankCardBean = gson.fromJson(json, AddBankCardBean.class);
                if (addBankCardBean.getErrorCode() == 0) {
                    if (addBankCardBean.getResults().equals("SUCCESS")) {
                        handler.sendEmptyMessage(RECHARGE_SUCCESS);
                    } else if (addBankCardBean.getResults().equals("PAYING")) {
                        // Example: paySureCount is 90 at the start, so after the 90th response it
                        // reaches 0, and a PAYING answer then ends polling with RECHARGE_SHAN_OF
                        // instead of another query; that allows at most 90 queries, about a second
                        // apart.
                        if (paySureCount>0){
                            // The next query goes out a second later.
                            handler.sendEmptyMessageDelayed(GET_RECHARGE_OK, 1000);
                        }else {
                            handler.sendEmptyMessage(RECHARGE_SHAN_OF);
                        }
                    } else if (addBankCardBean.getResults().equals("FAIL")){
                        handler.sendEmptyMessage(RECHARGE_FAIL);
                    }
                } else if(addBankCardBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(REQUEST_EXPIRED); //登录过期
                }else {
                    DialogMaker.dismissProgressDialog();
                    Message message = new Message();
                    message.what = SHOW_ERROR_MESSAGE;
                    message.obj = addBankCardBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure closes the dialog and ends polling with no message.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    //解绑银行卡
    private void delete(BankCardListBean.ResultsDTO resultsDTO) {
        HashMap<String, String> params = new HashMap<>();
        // The card is identified to the server by its numeric id, sent as a string query
        // parameter.
        params.put("id", String.valueOf(resultsDTO.getId()));
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {

        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).getWithHeader(APIModel.DELETE_BANK_CARD, params, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                DialogMaker.dismissProgressDialog();
                Gson gson = new Gson();
                InitPayPasswordBean initPayPasswordBean = gson.fromJson(json, InitPayPasswordBean.class);
                if (initPayPasswordBean.getErrorCode() == 0) {
                    // On success the handler shows a toast and reloads the whole list from the
                    // server rather than removing the card locally.
                    handler.sendEmptyMessage(DELETE_BANK_CARD);
                } else if(initPayPasswordBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(REQUEST_EXPIRED); //登录过期
                }else {
                    Message message = new Message();
                    message.what = SHOW_ERROR_MESSAGE;
                    message.obj = initPayPasswordBean.getErrorStr();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread's looper; every UI
     * change that follows a network result happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_BANK_CARD_LIST:
                    // Passes the list that getBankCardList stored to the adapter and redraws it.
                    bankCradsAdapter.setNewData(bankCardList);
                    bankCradsAdapter.notifyDataSetChanged();
                    break;
                case DELETE_BANK_CARD:
                    ToastHelper.showToast(BankCardsActivity.this, "解绑成功");
                    getBankCardList();
                    break;
                case SHOW_ERROR_MESSAGE:
                    //网络访问错误提示
                    ToastHelper.showToast(BankCardsActivity.this, (String) msg.obj);
                    break;
                case RECHARGE_MONEY:
                    ToastHelper.showToast(BankCardsActivity.this, (String) msg.obj);
                    // Clears the previous password and shows the same dialog again, with the same
                    // card and callback as before.
                    inputPayPasswordDialog.passwordInputView.clearCode();
                    inputPayPasswordDialog.show();
                    rvBankCard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftInputUtils.showSoftInput(BankCardsActivity.this);
                        }
                    }, 300);
                    Window window = inputPayPasswordDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    window.setAttributes(lp);
                    break;
                case APPLY_RECHARGE:
                    ToastHelper.showToast(BankCardsActivity.this, "验证码发送成功");
                    inputPayPasswordDialog.passwordInputView.clearCode();
                    // Stores the new order number for rechargeOk and getRechargeOk and gives this
                    // order a fresh budget of 90 status queries.
                    bizNo = (String) msg.obj;
                    paySureCount = 90;
                    inputSmsCodeDialog.show();
                    rvBankCard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftInputUtils.showSoftInput(BankCardsActivity.this);
                        }
                    }, 300);
                    Window smsCodeWindow = inputSmsCodeDialog.getWindow();
                    WindowManager.LayoutParams smsCodeLp = smsCodeWindow.getAttributes();
                    smsCodeLp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    smsCodeLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    smsCodeLp.gravity = Gravity.CENTER;
                    smsCodeWindow.setAttributes(smsCodeLp);
                    break;
                // The SMS dialog has already closed, so after this toast the user must tap a card
                // again to start over.
                case RECHARGE_OK:
                    ToastHelper.showToast(BankCardsActivity.this, (String) msg.obj);
                    break;
                case RECHARGE_SUCCESS:
                    // Opens the result page with the original amount text, then closes the
                    // recharge screen held in RechargeActivity.instance and this one.
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(BankCardsActivity.this, "充值成功");
                    Intent intent = new Intent(BankCardsActivity.this, RechargeOkActivity.class);
                    intent.putExtra("money",businessType);
                    startActivity(intent);
                    RechargeActivity.instance.finish();
                    finish();
                    break;
                case GET_RECHARGE_OK:
                    // Runs the next delayed status query scheduled by getRechargeOk.
                    getRechargeOk();
                    break;
                case RECHARGE_FAIL:
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(BankCardsActivity.this, "充值失败");
                    break;
                case RECHARGE_SHAN_OF:
                    // Polling ran out while the order was still PAYING; both screens are closed
                    // and the user is pointed to the bill page.
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(BankCardsActivity.this, "请前往账单页面查看充值详情");
                    RechargeActivity.instance.finish();
                    finish();
                    break;
                case REQUEST_EXPIRED: //登录过期,重新登录
                    // Both buttons log out of the app and the NIM SDK, clear all shared
                    // preferences and finish all collected activities; only confirm then opens the
                    // password login screen.
                    defaultTitleDialog = new DefaultTitleDialog(BankCardsActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(BankCardsActivity.this,false);
                            BankCardsActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(BankCardsActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            //跳转到登录页面
                            PswLoginActivity.start(BankCardsActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(BankCardsActivity.this,false);
                            BankCardsActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(BankCardsActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    Window w = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams params = w.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    w.setAttributes(params);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code is not checked: returning from AddBankCardActivity always reloads the
        // list.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000){
            getBankCardList();
        }
    }

    /**
     * Sets the activity window's alpha: 0.7 while the unbind popup is open, 1 when it is
     * dismissed; FLAG_DIM_BEHIND is added each time.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
