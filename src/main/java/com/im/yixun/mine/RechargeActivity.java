/*
 * Runs the wallet top-up screen: the user picks an amount from a server-supplied grid and a bound
 * bank card, then confirms with a pay password and an SMS code. onCreate reads the access token
 * and the last chosen card id from SharedPreferences, builds the views, loads the amount and card
 * lists, and prepares the card-picker popup and the SMS dialog. Network callbacks report to the
 * shared handler with numbered messages, and the handler updates views and chains the steps. The
 * password step places the order and yields a bizNo (message 4), the SMS step confirms it, and
 * status polling ends in message 6, 8 or 9. Error code 1100902 from any of the page's requests
 * opens the login-expired dialog through message 10.
 */
package com.im.yixun.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.bean.ApplyRechargeBean;
import com.im.yixun.bean.BankCardListBean;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.bean.RechargeListBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.mine.adapter.SelectBankCardAdapter;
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

/**
 * 充值页面
 */
public class RechargeActivity extends UI implements View.OnClickListener {
    /**
     * Read from SharedPreferences in onCreate and passed as the header value on every request this
     * page makes.
     */
    private String access_token;
    private TextView addBankCard;
    private PopupWindow selectBankPopupWindow;
    private TextView cancelBtn;
    private TextView sureBtn;
    private SelectBankCardAdapter selectBankCardAdapter;
    private RelativeLayout select_bank_card;
    private GridView gridView;
    private RechargeAmountAdapter gridAdapter;

    /**
     * Backs the amount grid. It starts empty and initData replaces it with the server's list, so
     * the adapter has to be re-pointed through setAmounts before it can see the new items.
     */
    private List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> rechargeAmountList = new ArrayList<>();
    /**
     * Holds the latest list from message 0. onClick checks it for null or empty to choose between
     * opening the add-card screen and opening the picker.
     */
    private List<BankCardListBean.ResultsDTO> bankCardList = new ArrayList<>();
    private RecyclerView rvBankCard;
    /**
     * Set when the user taps the card row while cards exist. While it is true, message 0 opens the
     * picker popup instead of restoring the saved card. Only onActivityResult sets it back to
     * false.
     */
    private boolean isPress=false;
    /**
     * Set after returning from the add-card screen. Message 0 then compares only the first card of
     * the refreshed list with the saved id.
     */
    private boolean isResult;
    /**
     * Read once in onCreate. It decides which card row is visible at first, and message 0 compares
     * card ids with it as strings.
     */
    private String rechargeBankCard; //充值银行卡id
    /**
     * Label with "元" removed, e.g. "100元" becomes "100". rechargeMoney parses it as a number, and
     * message 6 passes it on as the "money" extra.
     */
    private String businessType;  //充值银行卡页面选择的金额
    /**
     * Label exactly as the server sent it, e.g. "100元". It is sent as businessType when the order
     * is placed, and the recharge button refuses to continue while it is empty.
     */
    private String businessTypeReal;  //真正选择的

    /**
     * Card the order is charged to. It is set by a tap in the picker or by matching the saved id
     * in message 0, and the recharge button requires it.
     */
    BankCardListBean.ResultsDTO selectedBankCard;
    private TextView selectBankName;
    private LinearLayout bankCardLayout;
    private LinearLayout addNewBank;
    /**
     * Rebuilt on every recharge tap. Message 3 shows it again for another attempt, and message 4
     * clears its input.
     */
    private InputPayPasswordDialog inputPayPasswordDialog;
    /**
     * Order number from the apply step, stored by message 4. rechargeOk and getRechargeOk both
     * send it as orderId.
     */
    private String bizNo;
    private InputSmsCodeDialog inputSmsCodeDialog;
    private DefaultTitleDialog defaultTitleDialog;
    private double serviceCharge;
    private TextView recharge;
    private double rate;
    private TextView withdrawal_money;
    public static RechargeActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        setContentView(R.layout.activity_recharge);
        instance=this;
        access_token = SharedPreferencesUtil.getInstance(RechargeActivity.this).getSP("access_token");
        // The saved id must be read before initView, which uses it to choose between the card row
        // and the add-card row.
        rechargeBankCard = SharedPreferencesUtil.getInstance(RechargeActivity.this).getSP("bankIdRecharge");
        // initView runs before initData so that the grid adapter and the views that the responses
        // update already exist.
        initView();
        initData();
        initSelectPopupWindow();
        initSmsCodeDialog();

    }


    /**
     * Budget for the status polls of one order. Each successful status response decrements
     * it, and a "PAYING" result polls again only while it stays above zero. At most 90 responses
     * are read before the page gives up with message 8. It starts at 90 again for each new order.
     */
    private int paySureCount = 90;

    private void initSmsCodeDialog() {
        // Built once and reused for every order; message 4 shows it after the order has been
        // accepted.
        inputSmsCodeDialog = new InputSmsCodeDialog(
                this,
                "请输入验证码",
                "零钱充值需进行短信验证",
                new InputSmsCodeDialog.InputFinish() {
                    @Override
                    public void inputFinish(String code) {
                        // The code goes to rechargeOk together with the bizNo stored by message 4.
                        // The input is cleared so that a later showing starts empty.
                        rechargeOk(code);
                        inputSmsCodeDialog.passwordInputView.clearCode();
                        inputSmsCodeDialog.dismiss();
                    }
                });
    }

    private void initSelectPopupWindow() {
        // Builds the bottom card picker once. It is filled and shown only by message 0 while
        // isPress is true.
        View sel_bank_card_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_bank_card, null);
        cancelBtn = sel_bank_card_view.findViewById(R.id.cancelBtn);
        sureBtn = sel_bank_card_view.findViewById(R.id.sureBtn);
        rvBankCard = sel_bank_card_view.findViewById(R.id.rv_bank_card);
        selectBankPopupWindow = new PopupWindow(sel_bank_card_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectBankPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Any dismissal, including the cancel button and the sure button, restores full window
        // alpha and so undoes the 0.7 dim set when the popup opened.
        selectBankPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBankPopupWindow.dismiss();
            }
        });

        rvBankCard.setLayoutManager(new LinearLayoutManager(RechargeActivity.this));
        selectBankCardAdapter = new SelectBankCardAdapter(bankCardList);
        // The footer reuses the card item layout as an "add card" row. It opens the add-card
        // screen with request code 1001, and onActivityResult answers that code by reloading the
        // cards.
        View footerView = LayoutInflater.from(this).inflate(R.layout.select_bank_card_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Places the footer 16 dp below the last card, converted to pixels for this screen.
        layoutParams.setMargins(0, DensityUtils.dp2px(this,16f),0,0);
        footerView.setLayoutParams(layoutParams);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, AddBankCardActivity.class);
                startActivityForResult(intent,1001);
            }
        });
        selectBankCardAdapter.addFooterView(footerView);
        rvBankCard.setAdapter(selectBankCardAdapter);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing chosen yet: keep the popup open
                if (selectedBankCard == null) {
                    return;
                }
                // Shows the card as bank name plus short card number and saves its id under
                // "bankIdRecharge" so the next visit can preselect it. The rechargeBankCard field
                // keeps the value read in onCreate.
                selectBankName.setText(selectedBankCard.getBankName()+"("+selectedBankCard.getShortCardNo()+")");
                bankCardLayout.setVisibility(View.VISIBLE);
                addNewBank.setVisibility(View.GONE);
                SharedPreferencesUtil.getInstance(RechargeActivity.this).putSP("bankIdRecharge",selectedBankCard.getId()+"");
                selectBankPopupWindow.dismiss();
            }
        });
        selectBankCardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<BankCardListBean.ResultsDTO> data = selectBankCardAdapter.getData();
                // All cards are cleared first, so the check below is always false and every tap
                // selects the tapped card. Selection is single, and selectedBankCard keeps the last
                // tapped card.
                for(BankCardListBean.ResultsDTO resultsDTO:data) resultsDTO.setSelect(false);
                if (data.get(position).isSelect()) data.get(position).setSelect(false);
                else {
                    data.get(position).setSelect(true);
                    selectedBankCard=data.get(position);
                }
                // The same list is handed back and redrawn, so the new check marks appear.
                selectBankCardAdapter.setNewData(data);
                selectBankCardAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the amount grid, then starts the card list request; the two responses are handled
     * independently.
     */
    private void initData() {
        HttpClient.getInstance(RechargeActivity.this).getWithHeader(APIModel.RECHARGE_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                RechargeListBean rechargeListBean = new Gson().fromJson(string, RechargeListBean.class);
                if (rechargeListBean.getErrorCode() == 0){
                    // The field is reassigned to the server's list while the adapter still holds
                    // the earlier empty one, so setAmounts must re-point it. Posting to the
                    // main looper moves that onto the UI thread.
                    rechargeAmountList = rechargeListBean.getResults().getRechargeAmountList();
                    // The adapter update is posted to the main looper, 100 ms later, because views
                    // may only be touched on the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.setAmounts(rechargeAmountList);
                        }
                    },100);
                }else if(rechargeListBean.getErrorCode() == 1100902){
                    // The login-expired code is passed to message 10, which offers a new login.
                    handler.sendEmptyMessage(10);
                }else{
                    // The server's error text is shown through the main looper, like the success
                    // branch.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(RechargeActivity.this,rechargeListBean.getErrorStr());
                        }
                    });
                }
                Log.d("充值列表", string);
            }

            @Override
            public void failed(IOException e) {

            }
        });
        getBankCardList();
    }


    private void initView() {
        gridView = findViewById(R.id.gridview);
        withdrawal_money = findViewById(R.id.withdrawal_money);
        addBankCard = findViewById(R.id.add_bank_card);
        addNewBank = findViewById(R.id.add_new_bank);
        bankCardLayout = findViewById(R.id.bank_card_ll);
        selectBankName = findViewById(R.id.bank_card_name);
        recharge = findViewById(R.id.recharge);
        recharge.setOnClickListener(this);
        // With no saved card id the add-card row shows. Otherwise the card row shows, though its
        // bank name is only filled in once message 0 finds the matching card.
        if (TextUtils.isEmpty(rechargeBankCard)){
             addNewBank.setVisibility(View.VISIBLE);
             bankCardLayout.setVisibility(View.GONE);
        }else {
            bankCardLayout.setVisibility(View.VISIBLE);
            addNewBank.setVisibility(View.GONE);
        }
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        select_bank_card = findViewById(R.id.select_bank_card);
        select_bank_card.setOnClickListener(this);
        gridAdapter = new RechargeAmountAdapter(this, rechargeAmountList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> amounts = gridAdapter.getAmounts();
                // Every item is unchecked, and the item whose label matches the tapped one is
                // checked again. With unique labels, the tapped cell ends up the only checked one,
                // and a second tap keeps it checked because it was cleared just before the
                // isChecked test.
                for (int i = 0; i < amounts.size(); i++) {
                    amounts.get(i).setChecked(false);
                    if (amounts.get(position).getBusinessType().equals(amounts.get(i).getBusinessType())){
                        if (amounts.get(position).isChecked()){
                            amounts.get(position).setChecked(false);
                        }else {
                            amounts.get(position).setChecked(true);
                            businessType = amounts.get(position).getBusinessType();
                            long amount = amounts.get(position).getAmount();
                            serviceCharge = 100 + amount * amounts.get(position).getRate();
                            rate = amounts.get(position).getRate();
                            businessTypeReal = amounts.get(position).getBusinessType();
                            // Example: "1000元" becomes "1000", parses to 1000.0 and shows as
                            // "1,000.00"; "50元" shows as "50.00".
                            businessType = businessType.replaceAll("元","");
                            Double money = Double.valueOf(businessType);
                            DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                            String formattedMoney = decimalFormat.format(money);
                            withdrawal_money.setText(formattedMoney);
                        }
                    }
                }
                // Hands the same list back to the adapter and redraws the grid so that the check
                // marks update.
                gridAdapter.setAmounts(amounts);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that builds the
     * activity, which is the main thread. The HTTP callbacks send it numbered messages so that
     * view work happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BankCardListBean bankCardListBean = (BankCardListBean) msg.obj;
                    // Replaces the list field with the server's list; the picker adapter only
                    // receives it through setNewData below.
                    bankCardList = bankCardListBean.getResults();
                    if (bankCardList==null||bankCardList.size() == 0){
                        addBankCard.setText("添加新卡充值");
                    }else {
                        addBankCard.setText("选择银行卡充值");
                    }
                    if (isPress){
                        if (selectedBankCard!=null){
                            for(int i=0;i<bankCardList.size();i++) {
                                // Marks the card that was picked earlier, so the fresh list shows
                                // it as selected.
                                if (bankCardList.get(i).getId()==selectedBankCard.getId()){
                                    bankCardList.get(i).setSelect(true);
                                }
                            }
                        }
                        selectBankCardAdapter.setNewData(bankCardList);
                        selectBankCardAdapter.notifyDataSetChanged();
                        // Anchored at the bottom of the window; the page is dimmed to 70% until
                        // the popup closes.
                        selectBankPopupWindow.showAtLocation(select_bank_card , Gravity.BOTTOM,0,0);
                        darkenBackground(0.7f);
                    } else {
                        if (bankCardList==null||bankCardList.size() == 0){
                            return;
                        }else {
                            // After a card has been added, only index 0 is compared with the saved
                            // id, so a card is preselected only when the first card matches.
                            if(isResult){
                                if (String.valueOf(bankCardList.get(0).getId()).equals(rechargeBankCard)){
                                    selectBankName.setText(bankCardList.get(0).getBankName()+"("+bankCardList.get(0).getShortCardNo()+")");
                                    bankCardLayout.setVisibility(View.VISIBLE);
                                    selectedBankCard = bankCardList.get(0);
                                    addNewBank.setVisibility(View.GONE);
                                }
                            }else {
                                // Otherwise the whole list is scanned. If several cards share the
                                // saved id, the last match wins.
                                for (int i=0;i<bankCardList.size();i++){
                                    if (String.valueOf(bankCardList.get(i).getId()).equals(rechargeBankCard)){
                                        selectBankName.setText(bankCardList.get(i).getBankName()+"("+bankCardList.get(i).getShortCardNo()+")");
                                        bankCardLayout.setVisibility(View.VISIBLE);
                                        selectedBankCard = bankCardList.get(i);
                                        addNewBank.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }


                    }
                    break;
                case 3:
                    // The order request failed: the server text is shown and the same password
                    // dialog reopens, empty, for another attempt.
                    ToastHelper.showToast(RechargeActivity.this,(String)msg.obj);
                    inputPayPasswordDialog.passwordInputView.clearCode();
                    inputPayPasswordDialog.show();
                    // Raises the keyboard 300 ms after the dialog is shown, as every dialog on
                    // this page does.
                    select_bank_card.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftInputUtils.showSoftInput(RechargeActivity.this);
                        }
                    },300);
                    Window payPasswordWindow = inputPayPasswordDialog.getWindow();
                    WindowManager.LayoutParams payPasswordParams = payPasswordWindow.getAttributes();
                    payPasswordParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    payPasswordParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    payPasswordParams.gravity = Gravity.CENTER;
                    payPasswordWindow.setAttributes(payPasswordParams);
                    break;
                case 4:
                    ToastHelper.showToast(RechargeActivity.this,"验证码发送成功");
                    // The order was accepted: bizNo is stored, the poll budget is reset to 90 for
                    // this order, and the SMS dialog opens.
                    bizNo = (String) msg.obj;
                    paySureCount = 90;
                    inputPayPasswordDialog.passwordInputView.clearCode();
                    inputSmsCodeDialog.show();
                    select_bank_card.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftInputUtils.showSoftInput(RechargeActivity.this);
                        }
                    },300);
                    Window smsCodeWindow = inputSmsCodeDialog.getWindow();
                    WindowManager.LayoutParams smsCodeParams = smsCodeWindow.getAttributes();
                    smsCodeParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    smsCodeParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    smsCodeParams.gravity = Gravity.CENTER;
                    smsCodeWindow.setAttributes(smsCodeParams);

                    break;
                case 5:
                    // General error path: shows the server's error text and changes nothing else.
                    ToastHelper.showToast(RechargeActivity.this,(String)msg.obj);
                    break;
                case 6:
                    // Final success: closes the progress dialog that rechargeOk left open. The
                    // numeric amount, e.g. "100", goes to the result page as "money", and this
                    // page closes.
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(RechargeActivity.this,"充值成功");
                    Intent intent = new Intent(RechargeActivity.this, RechargeOkActivity.class);
                    intent.putExtra("money",businessType);
                    startActivity(intent);
                    RechargeActivity.this.finish();
                    break;
                case 7:
                    // A delayed poll tick that checks the order status again.
                    getRechargeOk();
                    break;
                case 8:
                    // The poll budget ran out while the order still read PAYING: the page closes
                    // and points the user to the bill page.
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(RechargeActivity.this,"请前往账单页面查看充值详情");
                    RechargeActivity.this.finish();
                    break;
                case 9:
                    // The server reported FAIL: the progress dialog closes and the page stays
                    // open, so the user can try again.
                    DialogMaker.dismissProgressDialog();
                    ToastHelper.showToast(RechargeActivity.this,"充值失败");
                    break;
                case 10:
                    // Both buttons log out of the app and of the IM service, clear all preferences
                    // and finish every activity. Only the confirm button then opens the password
                    // login screen.
                    defaultTitleDialog = new DefaultTitleDialog(RechargeActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(RechargeActivity.this, false);
                            RechargeActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(RechargeActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            PswLoginActivity.start(RechargeActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(RechargeActivity.this, false);
                            RechargeActivity.this.finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(RechargeActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();

                        }
                    });
                    defaultTitleDialog.show();
                    Window startLoginWindow = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams startLoginParams = startLoginWindow.getAttributes();
                    startLoginParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    startLoginParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    startLoginParams.gravity = Gravity.CENTER;
                    startLoginWindow.setAttributes(startLoginParams);
                    break;
            }
        }
    };



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_bank_card:
                // With no cards, this goes straight to adding one (request 1001). Otherwise it
                // marks isPress and refetches the list, and message 0 then opens the picker.
                if (bankCardList==null||bankCardList.size() == 0) {
                    Intent intent = new Intent(this, AddBankCardActivity.class);
                    startActivityForResult(intent, 1001);
                } else {
                    isPress=true;
                    getBankCardList();
                }
                break;
            case R.id.recharge:
                // A card and an amount must both be chosen before the password step starts.
                if (selectedBankCard==null){
                    ToastHelper.showToast(RechargeActivity.this,"请选择到账银行卡");
                    return;
                }
                if (TextUtils.isEmpty(businessTypeReal)){
                    ToastHelper.showToast(RechargeActivity.this,"请选择充值金额");
                    return;
                }
                rechargeMoney(selectedBankCard);
                break;
        }
    }
    private void rechargeMoney(BankCardListBean.ResultsDTO bankCard) {
        // businessType is the stripped label, so "500元" gives 500.0 and the dialog shows "500.00".
        // If the label is not a number once "元" is removed, Double.valueOf throws
        // NumberFormatException.
        Double money = Double.valueOf(businessType);
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        final String formattedMoney = decimalFormat.format(money);
        // First step of a recharge: a fresh password dialog showing the amount. A finished
        // password input starts the order request.
        inputPayPasswordDialog = new InputPayPasswordDialog(
                this,
                "请输入支付密码",
                "充值到零钱",
                formattedMoney,
                false,
                new InputPayPasswordDialog.InputFinish() {
                    @Override
                    public void inputFinish(String payPassword) {
                        // The password and card go to applyRecharge, and the dialog closes as soon
                        // as the request has been started.
                        applyRecharge(bankCard,payPassword);
                        inputPayPasswordDialog.dismiss();
                    }
                });
        inputPayPasswordDialog.show();
        select_bank_card.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(RechargeActivity.this);
            }
        },300);
        // Window attributes are set after show(), which makes the dialog full width and centred.
        Window passwordWindow = inputPayPasswordDialog.getWindow();
        WindowManager.LayoutParams layoutParams = passwordWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        passwordWindow.setAttributes(layoutParams);
    }

    /**
     * Second step: posts the order with the original amount label, the card's agreement number and
     * the pay password. A success yields the bizNo for the SMS step.
     */
    private void applyRecharge(BankCardListBean.ResultsDTO bankCard,String payPassword) {
        HashMap<String, Object> paramsPsd = new HashMap<>();
        paramsPsd.put("businessType",businessTypeReal);
        paramsPsd.put("cardAgrNo",bankCard.getBindCardAgrNo());
        paramsPsd.put("cid", "");
        paramsPsd.put("deviceToken", DeviceIdUtil.getDeviceId(RechargeActivity.this));
        paramsPsd.put("operatingSystem", "Android");
        paramsPsd.put("password",payPassword);
        paramsPsd.put("payChannel","XZT");
        // A progress dialog covers the request, and touches outside it do not close it.
        DialogMaker.showProgressDialog(this,null,"稍等片刻...",true, dialog -> {

        }).setCanceledOnTouchOutside(false);

        HttpClient.getInstance(RechargeActivity.this).postWithHeader(APIModel.RECHARGE, paramsPsd, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                Gson gson = new Gson();
                // Closed before parsing, so every answer ends the wait. The SMS dialog (message 4)
                // or the password dialog (message 3) then takes over.
                DialogMaker.dismissProgressDialog();
                ApplyRechargeBean applyRechargeBean = gson.fromJson(string, ApplyRechargeBean.class);
                if (applyRechargeBean.getErrorCode()==0){
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = applyRechargeBean.getResults().getBizNo();
                    handler.sendMessage(msg);
                    return;
                }else if(applyRechargeBean.getErrorCode() == 1100902){
                    // The login-expired code ends the flow in message 10 instead of reopening the
                    // password dialog.
                    handler.sendEmptyMessage(10);
                    return;
                }else {
                    Message msg = new Message();
                    // Any other error code reopens the password dialog through message 3, with the
                    // server's text.
                    msg.what = 3;
                    msg.obj = applyRechargeBean.getErrorStr();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                // A network failure only closes the progress dialog; no dialog reopens.
                DialogMaker.dismissProgressDialog();
            }
        });
    }


    /**
     * 选择银行卡提现获取列表
     * */
    private void getBankCardList() {
        // Called on page load, on a tap of the card row, and after returning from the add-card
        // screen. The values of isPress and isResult when the response arrives decide what message
        // 0 does.
        DialogMaker.showProgressDialog(RechargeActivity.this,null,"稍等片刻...",true, dialog -> {}).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(RechargeActivity.this).getWithHeader(APIModel.GET_BANK_CARD, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                Log.d("银行卡列表", string);
                Gson gson = new Gson();
                DialogMaker.dismissProgressDialog();
                BankCardListBean bankCardListBean = gson.fromJson(string, BankCardListBean.class);
                // A good list goes to message 0, which updates the rows and, if isPress is set,
                // the picker.
                if (bankCardListBean.getErrorCode()==0){
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bankCardListBean;
                    handler.sendMessage(msg);
                    return;
                }else if(bankCardListBean.getErrorCode() == 1100902){
                    handler.sendEmptyMessage(10);
                    return;
                }else {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = bankCardListBean.getErrorStr();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     *充值确认
     * */
    private void rechargeOk(String smsCode) {
        // deviceInfo is sent as empty fields separated by "|"
        StringBuffer stringbuffer = new StringBuffer()
                .append("|")
                .append("|")
                .append("|")
                .append("|")
                .append("|")
                .append("|")
                .append("");
        // The confirmation sends bizNo as orderId together with the SMS code and the device
        // fields.
        HashMap<String, Object> paramsPsd = new HashMap<>();
        paramsPsd.put("cid", "");
        paramsPsd.put("deviceToken", DeviceIdUtil.getDeviceId(RechargeActivity.this));
        paramsPsd.put("deviceInfo",stringbuffer.toString());
        paramsPsd.put("operatingSystem", "Android");
        paramsPsd.put("orderId",bizNo );
        paramsPsd.put("smsCode",smsCode);
        // On success this progress dialog stays open through all polling. It is closed by message
        // 6, 8 or 9, or by an error branch here or in getRechargeOk.
        DialogMaker.showProgressDialog(RechargeActivity.this,null,"稍等片刻...",true, dialog -> {

        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(RechargeActivity.this).postWithHeader(APIModel.RECHARGE_OK, paramsPsd, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                Log.d("充值确认", string);
                InitPayPasswordBean bean = new Gson().fromJson(string, InitPayPasswordBean.class);
                if (bean.getErrorCode()==0){
                    // An accepted code leads straight to the first status poll, with no delay.
                    getRechargeOk();
                    return;
                }else if(bean.getErrorCode() == 1100902){
                    DialogMaker.dismissProgressDialog();
                    handler.sendEmptyMessage(10);
                    return;
                }else {
                    DialogMaker.dismissProgressDialog();
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = bean.getErrorStr();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }


    /**
     * This is the third step of a recharge: it polls the order status for bizNo. SUCCESS maps to
     * message 6, PAYING to message 7 or 8, and FAIL to message 9. Message 7, sent a second later,
     * calls this method again until a final state arrives or paySureCount runs out.
     */
    private void getRechargeOk() {
        HashMap<String, String> paramsPsd = new HashMap<>();
        paramsPsd.put("orderId", bizNo);
        HttpClient.getInstance(RechargeActivity.this).getWithHeader(APIModel.GET_RECHARGE_OK, paramsPsd, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Counted before parsing, so every successful HTTP response uses up budget,
                // including responses with error codes.
                paySureCount--;
                String string = response.body().string();
                Log.d("充值确认", string);
                AddBankCardBean bean = new Gson().fromJson(string, AddBankCardBean.class);
                if (bean.getErrorCode()==0){
                    if(bean.getResults().equals("SUCCESS")){
                        handler.sendEmptyMessage(6);
                    }else if (bean.getResults().equals("PAYING")){
                        // Starting at 90, the nth response leaves 90 − n. A PAYING result at n =
                        // 90 reaches zero and sends message 8 instead of another poll.
                        if (paySureCount>0){
                            // Polls one second apart: message 7 calls this method again.
                            handler.sendEmptyMessageDelayed(7, 1000);
                        }else {
                            handler.sendEmptyMessage(8);
                        }
                    }else if (bean.getResults().equals("FAIL")){
                        handler.sendEmptyMessage(9);
                    }
                    return;
                }else if(bean.getErrorCode() == 1100902){
                    DialogMaker.dismissProgressDialog();
                    handler.sendEmptyMessage(10);
                    return;
                }else {
                    DialogMaker.dismissProgressDialog();
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = bean.getErrorStr();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * Sets the activity window's alpha: 0.7 while the picker is up and 1 after it is dismissed.
     * The dim-behind flag is added on every call.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 1001, whatever the result code, reloads the cards with isPress
        // off and isResult on. Message 0 then tries to preselect the first card instead of opening
        // the picker.
        if (requestCode == 1001){
            isPress =false;
            isResult =true;
            getBankCardList();
        }
    }

    /**
     * Grid adapter over the amount list. It reads whichever list it currently holds, so a new list
     * object has to be passed through setAmounts.
     */
    private class RechargeAmountAdapter extends BaseAdapter {
        private Context context;
        private List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> amounts;

        public RechargeAmountAdapter(Context context, List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> amounts) {
            this.context = context;
            this.amounts = amounts;
        }

        @Override
        public int getCount() {
            return amounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through the ViewHolder stored in the view tag. Each cell shows the
         * raw label, such as "100元", and that item's checked flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_money, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkedText = convertView.findViewById(R.id.tvRechargeMoney);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkedText.setText(amounts.get(position).getBusinessType());
            viewHolder.checkedText.setChecked(amounts.get(position).isChecked());
            return convertView;
        }

        /**
         * Swaps in the new list and redraws the grid at once.
         */
        public void setAmounts(List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> amounts) {
            this.amounts = amounts;
            notifyDataSetChanged();
        }

        public List<RechargeListBean.ResultsDTO.RechargeAmountListDTO> getAmounts() {
            return amounts;
        }

        class ViewHolder {
            CheckedTextView checkedText;
        }
    }
}
