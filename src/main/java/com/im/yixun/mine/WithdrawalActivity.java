/*
 * Runs a withdrawal screen: the user picks a fixed amount from a grid and a bank card, then
 * confirms with a pay password. onCreate reads the saved token and bank id, builds the views,
 * starts two GET requests and builds the card picker popup. Network callbacks reach the main
 * thread in two ways: through the Handler (what 0 for a card list, 4 for the re-login dialog) or
 * through posts on gridView. Grid and popup handlers fill the fields selectedBankCard,
 * businessType, businessTypeReal, rate and serviceCharge, which showWithDrawDialog and withdrawal
 * then read. The flags isPress and isResult decide what a fresh card list does: open the popup,
 * check only the first card, or scan all cards for the saved id.
 */
package com.im.yixun.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.im.yixun.bean.BankCardListBean;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.bean.WithdrawalListBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.mine.adapter.SelectBankCardAdapter;
import com.im.yixun.utils.AmountUtil;
import com.im.yixun.utils.DeviceIdUtil;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.SoftInputUtils;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.WithdrawalPayPasswordDialog;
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

public class WithdrawalActivity extends UI implements View.OnClickListener {
    private GridView gridView;
    private WithdrawalAmountAdapter gridAdapter;
    /**
     * Starts as an empty list shared with the grid adapter; getWithdrawalList swaps in the
     * server's list.
     */
    private List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> withdrawalList = new ArrayList<>();
    private String access_token;
    private TextView withdrawalMoney;
    private TextView balance;
    private RelativeLayout selectBankCard;
    private TextView addBankCard;
    private LinearLayout addNewBank;
    /**
     * Replaced as a whole by each card-list response in handler case 0; onClick checks its size to
     * choose between adding a card and opening the picker.
     */
    private List<BankCardListBean.ResultsDTO> bankCardList = new ArrayList<>();
    /**
     * Used for every AddBankCardActivity launch, from both the popup footer and onClick;
     * onActivityResult matches only on this code and ignores resultCode.
     */
    private static final int REQUEST_CODE = 1001;
    private TextView selectBankName;
    private RelativeLayout withdrawalBtn;
    /**
     * Label of the chosen amount tier with the "元" character stripped, so that Double.valueOf can
     * parse it for display.
     */
    private String businessType;
    /**
     * Card id string read from the "bankId" preference in onCreate; the handler compares it with
     * String.valueOf of each card id to restore the last used card. The popup's sure button writes
     * the preference but not this field.
     */
    private String withdrawalBank;
    private LinearLayout bankCardLayout;
    private PopupWindow selectBankPopupWindow;
    private TextView cancelBtn;
    private TextView sureBtn;
    private RecyclerView rvBankCard;
    private SelectBankCardAdapter selectBankCardAdapter;
    /**
     * Card sent in the withdrawal request; set by a popup tap or by an id match in handler case 0,
     * and never cleared.
     */
    private BankCardListBean.ResultsDTO selectedBankCard;
    private WithdrawalPayPasswordDialog withdrawalPayPasswordDialog;
    /**
     * Unmodified tier label sent to the server as businessType; onClick requires it to be
     * non-empty before opening the password dialog.
     */
    private String businessTypeReal;
    private double rate;
    /**
     * Computed as amount * rate + 100 when a tier is checked, then handed to the password dialog
     * and to the success screen.
     */
    private double serviceCharge;
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_withdrawal);
        // The token is read once here and used as the header for all three requests in this class.
        access_token = SharedPreferencesUtil.getInstance(WithdrawalActivity.this).getSP("access_token");
        withdrawalBank = SharedPreferencesUtil.getInstance(WithdrawalActivity.this).getSP("bankId");
        // initView must run before initData, because the request callbacks touch gridView,
        // gridAdapter and balance. The popup adapter is built afterwards, but the handler uses it
        // only when isPress is true, which takes a later tap.
        initView();
        initData();
        initSelectPopupWindow();
    }

    /**
     * Builds the bottom card picker once. Its adapter starts with the current bankCardList and is
     * refilled by handler case 0 through setNewData. Row taps mark a card, the footer adds a new
     * card, and the sure button commits the choice.
     */
    private void initSelectPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_bank_card, null);
        cancelBtn = popupView.findViewById(R.id.cancelBtn);
        sureBtn = popupView.findViewById(R.id.sureBtn);
        rvBankCard = popupView.findViewById(R.id.rv_bank_card);
        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // shown.
        selectBankPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A transparent background together with focusable true makes the popup close on an
        // outside touch, and onDismiss then restores the window alpha.
        selectBankPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Undoes the 0.7 alpha that handler case 0 applies when the popup is shown.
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
        // 设置 RecyclerView
        rvBankCard.setLayoutManager(new LinearLayoutManager(this));
        selectBankCardAdapter = new SelectBankCardAdapter(bankCardList);
        // The footer inflates the same layout as a card row, with a 16dp top margin. Tapping it
        // starts AddBankCardActivity with REQUEST_CODE, so onActivityResult refetches the list.
        View footerView = LayoutInflater.from(this).inflate(R.layout.select_bank_card_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, DensityUtils.dp2px(this, 16f), 0, 0);
        footerView.setLayoutParams(layoutParams);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalActivity.this, AddBankCardActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        selectBankCardAdapter.addFooterView(footerView);
        rvBankCard.setAdapter(selectBankCardAdapter);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no card was ever tapped, sure does nothing and the popup stays open.
                if (selectedBankCard == null) {
                    return;
                }
                // Uses the same "BankName(shortCardNo)" label format that handler case 0 uses when
                // it restores a card.
                selectBankName.setText(selectedBankCard.getBankName() + "(" + selectedBankCard.getShortCardNo() + ")");
                bankCardLayout.setVisibility(View.VISIBLE);
                addNewBank.setVisibility(View.GONE);
                // Persists the id so that the next launch can restore this card through the id
                // scan in handler case 0.
                SharedPreferencesUtil.getInstance(WithdrawalActivity.this).putSP("bankId", String.valueOf(selectedBankCard.getId()));
                selectBankPopupWindow.dismiss();
            }
        });
        selectBankCardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Works on the adapter's own list, so the flags changed here are the ones the rows
                // render after setNewData.
                List<BankCardListBean.ResultsDTO> data = selectBankCardAdapter.getData();
                for (BankCardListBean.ResultsDTO temp : data) {
                    temp.setSelect(false);
                }
                // All flags were just cleared, so this always selects the tapped card.
                // selectedBankCard is never reset to null here, so the previous choice survives
                // until another card is tapped.
                if (data.get(position).isSelect()) {
                    data.get(position).setSelect(false);
                } else {
                    data.get(position).setSelect(true);
                    selectedBankCard = data.get(position);
                }
                selectBankCardAdapter.setNewData(data);
                selectBankCardAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Wires the back arrow, the amount grid and the two click targets. It picks the initial bank
     * section from whether a saved id exists, before any card list has arrived.
     */
    private void initView() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = findViewById(R.id.gridview);
        gridAdapter = new WithdrawalAmountAdapter(this, withdrawalList);
        gridView.setAdapter(gridAdapter);

        withdrawalMoney = findViewById(R.id.withdrawal_money);
        balance = findViewById(R.id.balance);
        addBankCard = findViewById(R.id.add_bank_card);
        addNewBank = findViewById(R.id.add_new_bank);
        bankCardLayout = findViewById(R.id.bank_card_ll);
        selectBankCard = findViewById(R.id.select_bank_card);
        selectBankName = findViewById(R.id.bank_card_name);
        withdrawalBtn = findViewById(R.id.tixian_bank);
        withdrawalBtn.setOnClickListener(this);
        selectBankCard.setOnClickListener(this);
        // With no saved id the add-card layout shows. With a saved id the card layout shows at
        // once, but its name is filled only when a card-list response matches that id.
        if (TextUtils.isEmpty(withdrawalBank)) {
            addNewBank.setVisibility(View.VISIBLE);
            bankCardLayout.setVisibility(View.GONE);
        } else {
            bankCardLayout.setVisibility(View.VISIBLE);
            addNewBank.setVisibility(View.GONE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> list = gridAdapter.getAmounts();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                    if (list.get(position).getBusinessType().equals(list.get(i).getBusinessType())) {
                        if (list.get(position).isChecked()) {
                            list.get(position).setChecked(false);
                        } else {
                            list.get(position).setChecked(true);
                            businessType = list.get(position).getBusinessType();
                            long amount = list.get(position).getAmount();
                            // Example: amount 10000 and rate 0.006 give 10000 * 0.006 + 100 =
                            // 160.0.
                            serviceCharge = amount * list.get(position).getRate() + 100;
                            rate = list.get(position).getRate();
                            businessTypeReal = list.get(position).getBusinessType();
                            // Example: "1000元" becomes "1000", then 1000.0, then "1,000.00" with
                            // the pattern. Any other non-numeric character left in the label makes
                            // Double.valueOf throw NumberFormatException.
                            businessType = businessType.replaceAll("元", "");
                            Double d = Double.valueOf(businessType);
                            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                            String formattedNumber = decimalFormat.format(d);
                            withdrawalMoney.setText(formattedNumber);
                        }
                    }
                }
                gridAdapter.setAmounts(list);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a progress dialog, starts both requests and dismisses it when both calls return.
     * getBankCardList shows its own progress dialog and dismisses it in its callbacks.
     */
    private void initData() {
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {
        }).setCanceledOnTouchOutside(false);
        getWithdrawalList();
        getBankCardList();
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Created during construction on the main thread, so its messages run there. That is why the
     * network callbacks send card lists and session expiry here before touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BankCardListBean result = (BankCardListBean) msg.obj;
                    // The popup adapter keeps its previous list until setNewData is called below.
                    bankCardList = result.getResults();
                    if (bankCardList == null || bankCardList.size() == 0) {
                        addBankCard.setText("添加新卡提现");
                    } else {
                        addBankCard.setText("选择银行卡提现");
                    }
                    // The list was fetched from a tap on select_bank_card. The current choice is
                    // marked by matching id, the adapter is reloaded, and the popup opens at the
                    // bottom with the window dimmed to 0.7.
                    if (isPress) {
                        if (selectedBankCard != null && bankCardList != null) {
                            for (int i = 0; i < bankCardList.size(); i++) {
                                if (bankCardList.get(i).getId() == selectedBankCard.getId()) {
                                    bankCardList.get(i).setSelect(true);
                                }
                            }
                        }
                        selectBankCardAdapter.setNewData(bankCardList);
                        selectBankCardAdapter.notifyDataSetChanged();
                        selectBankPopupWindow.showAtLocation(selectBankCard, Gravity.BOTTOM, 0, 0);
                        darkenBackground(0.7f);
                    } else {
                        if (bankCardList == null || bankCardList.size() == 0) {
                            return;
                        } else {
                            // Set after returning from AddBankCardActivity. Only the first card in
                            // the response is compared with the saved id from onCreate.
                            if (isResult) {
                                if (String.valueOf(bankCardList.get(0).getId()).equals(withdrawalBank)) {
                                    selectBankName.setText(bankCardList.get(0).getBankName() + "(" + bankCardList.get(0).getShortCardNo() + ")");
                                    bankCardLayout.setVisibility(View.VISIBLE);
                                    selectedBankCard = bankCardList.get(0);
                                    addNewBank.setVisibility(View.GONE);
                                }
                            } else {
                                // Scans every card for the saved id. If none matches, the label
                                // and selection stay as they were; if several match, the last one
                                // wins.
                                for (int i = 0; i < bankCardList.size(); i++) {
                                    if (String.valueOf(bankCardList.get(i).getId()).equals(withdrawalBank)) {
                                        selectBankName.setText(bankCardList.get(i).getBankName() + "(" + bankCardList.get(i).getShortCardNo() + ")");
                                        bankCardLayout.setVisibility(View.VISIBLE);
                                        selectedBankCard = bankCardList.get(i);
                                        addNewBank.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // Re-login dialog. Both buttons log out through MainActivity.logout, finish
                    // this screen, log out of the IM service, clear all preferences and close all
                    // activities. Only confirm then opens PswLoginActivity.
                    defaultTitleDialog = new DefaultTitleDialog(WithdrawalActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(WithdrawalActivity.this, false);
                            WithdrawalActivity.this.finish();
                            // 登出 IM，
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(WithdrawalActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            PswLoginActivity.start(WithdrawalActivity.this);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(WithdrawalActivity.this, false);
                            WithdrawalActivity.this.finish();
                            // 登出 IM，
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(WithdrawalActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    // The width and gravity are applied after show so that the dialog spans the
                    // screen width.
                    Window window = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                    break;
            }
        }
    };
    /**
     * Set true when select_bank_card is tapped with a non-empty list, and set false only in
     * onActivityResult. While it is true, every card-list response reopens the popup.
     */
    private boolean isPress = false;
    /**
     * Set true only in onActivityResult; it switches the restore path to checking only the first
     * card.
     */
    private boolean isResult;

    /**
     * Fetches the card list with the token header. errorCode 0 goes to handler case 0, 1100902
     * goes to case 4, and any other code shows errorStr after 100ms on the view's thread. A
     * failure only dismisses the progress dialog.
     */
    private void getBankCardList() {
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {
        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_BANK_CARD, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body can be read only once, so the string is kept for both the log and the
                // parse.
                String responseData = response.body().string();
                Log.d("银行卡列表", responseData);
                Gson gson = new Gson();
                DialogMaker.dismissProgressDialog();
                BankCardListBean result = gson.fromJson(responseData, BankCardListBean.class);
                if (result.getErrorCode() == 0) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = result;
                    handler.sendMessage(message);
                } else if (result.getErrorCode() == 1100902) {
                    handler.sendEmptyMessage(4);
                } else {
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(WithdrawalActivity.this, result.getErrorStr());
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
     * Fetches the amount tiers and the balance. Success hands both to the views in a runnable
     * posted after 100ms. 1100902 opens the re-login dialog, other codes toast errorStr, and a
     * failure does nothing, so the grid stays empty.
     */
    private void getWithdrawalList() {
        HttpClient.getInstance(this).getWithHeader(APIModel.WITH_DRAW_INDEX, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseData = response.body().string();
                Log.d("提现列表", responseData);
                Gson gson = new Gson();
                WithdrawalListBean result = gson.fromJson(responseData, WithdrawalListBean.class);
                if (result.getErrorCode() == 0) {
                    // The field is replaced here, but the grid shows the new list only when the
                    // posted runnable calls setAmounts.
                    withdrawalList = result.getResults().getDrawAmountList();
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.setAmounts(withdrawalList);
                            try {
                                // AmountUtil.changeF2Y receives the balance as a Long. A
                                // non-numeric value throws inside the try, and the balance text is
                                // left as it was.
                                String mAmt = AmountUtil.changeF2Y(Long.valueOf(result.getResults().getBalanceAmount()));
                                balance.setText("当前零钱余额￥" + mAmt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } else if (result.getErrorCode() == 1100902) {
                    handler.sendEmptyMessage(4);
                } else {
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(WithdrawalActivity.this, result.getErrorStr());
                        }
                    });
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    /**
     * 提现金额
     */
    private class WithdrawalAmountAdapter extends BaseAdapter {
        private Context context;
        private List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> amounts;

        /**
         * Keeps the list it is given, not a copy, so flags set through getAmounts appear on the
         * next redraw.
         */
        public WithdrawalAmountAdapter(Context context, List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> amounts) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_money, parent, false);
                holder = new ViewHolder();
                holder.amountText = convertView.findViewById(R.id.tvRechargeMoney);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.amountText.setText(amounts.get(position).getBusinessType());
            holder.amountText.setChecked(amounts.get(position).isChecked());
            return convertView;
        }

        /**
         * Swapping the list also triggers a redraw, which is how a freshly fetched tier list
         * reaches the grid.
         */
        public void setAmounts(List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> amounts) {
            this.amounts = amounts;
            notifyDataSetChanged();
        }

        public List<WithdrawalListBean.ResultsDTO.DrawAmountListDTO> getAmounts() {
            return amounts;
        }

        class ViewHolder {
            CheckedTextView amountText;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_bank_card:
                if (bankCardList == null || bankCardList.size() == 0) {
                    Intent intent = new Intent(this, AddBankCardActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }else{
                    isPress = true;
                    getBankCardList();
                }
                break;
            case R.id.tixian_bank:
                if (selectedBankCard == null) {
                    ToastHelper.showToast(WithdrawalActivity.this, "请选择到账银行卡");
                    return;
                }
                if (TextUtils.isEmpty(businessTypeReal)) {
                    ToastHelper.showToast(WithdrawalActivity.this, "请选择提现金额");
                    return;
                }
                showWithDrawDialog();
                break;
        }
    }

    /**
     * Formats the amount for display and opens the password dialog with the fee and rate. A
     * finished password calls withdrawal. The soft keyboard is requested 300ms after show, and the
     * dialog is widened after it has shown.
     */
    private void showWithDrawDialog() {
        // businessType is set here, because onClick requires a non-empty businessTypeReal, and the
        // grid tap sets both fields together.
        Double d = Double.valueOf(businessType);
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String formattedNumber = decimalFormat.format(d);
        withdrawalPayPasswordDialog = new WithdrawalPayPasswordDialog(this, formattedNumber, serviceCharge, rate, new WithdrawalPayPasswordDialog.InputFinish() {
            @Override
            public void inputFinish(String password) {
                //提现
                withdrawal(password);
                // The request is already issued before the dialog's input view is cleared and the
                // dialog closed.
                withdrawalPayPasswordDialog.passwordInputView.clearCode();
                withdrawalPayPasswordDialog.dismiss();
            }
        });
        withdrawalPayPasswordDialog.show();
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(WithdrawalActivity.this);
            }
        }, 300);
        Window window = withdrawalPayPasswordDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Posts the withdrawal with the tier label, the card's agreement number and the password. The
     * device id fills both deviceInfo and deviceToken, and cid is empty. Success opens
     * WithdrawalSuccessActivity and finishes this screen. 1100902 opens the re-login dialog, other
     * codes toast errorStr, and a network failure toasts network_error.
     */
    private void withdrawal(String password) {
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, dialog -> {
        }).setCanceledOnTouchOutside(false);
        HashMap<String, Object> mParam = new HashMap<>();
        mParam.put("businessType", businessTypeReal);
        mParam.put("cardAgrNo", selectedBankCard.getBindCardAgrNo());
        mParam.put("cid", "");
        mParam.put("deviceInfo", DeviceIdUtil.getDeviceId(this));
        mParam.put("deviceToken", DeviceIdUtil.getDeviceId(this));
        mParam.put("operatingSystem", "Android");
        mParam.put("password", password);
        mParam.put("payChannel", "XZT");
        HttpClient.getInstance(this).postWithHeader(APIModel.WITH_DRAW, mParam, access_token,
                new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        InitPayPasswordBean result = gson.fromJson(responseData, InitPayPasswordBean.class);
                        if (result.getErrorCode() == 0) {
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //提现成功
                                    Intent intent = new Intent(WithdrawalActivity.this, WithdrawalSuccessActivity.class);
                                    // selectedBankCard and businessType are read when the success
                                    // runnable runs, so they reflect the selection made before the
                                    // request.
                                    intent.putExtra("bankCardName", selectedBankCard.getBankName() + "(" + selectedBankCard.getShortCardNo() + ")");
                                    Double d = Double.valueOf(businessType);
                                    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                                    String formattedNumber = decimalFormat.format(d);
                                    intent.putExtra("amount", formattedNumber);
                                    // Sent unformatted: a fee of 160.0 arrives as the string
                                    // "160.0".
                                    intent.putExtra("serviceCharge", String.valueOf(serviceCharge));
                                    startActivity(intent);
                                    WithdrawalActivity.this.finish();
                                    DialogMaker.dismissProgressDialog();
                                }
                            });
                        } else if (result.getErrorCode() == 1100902) {
                            DialogMaker.dismissProgressDialog();
                            handler.sendEmptyMessage(4);
                        } else {
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    ToastHelper.showToast(WithdrawalActivity.this, result.getErrorStr());
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(IOException e) {
                        DialogMaker.dismissProgressDialog();
                        gridView.post(() -> ToastHelper.showToast(WithdrawalActivity.this, getString(R.string.network_error)));
                    }
                });
    }

    /**
     * Sets the alpha of the whole window: 0.7 dims it while the popup is open and 1 restores it.
     * FLAG_DIM_BEHIND is added on every call and never cleared.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            isPress = false;
            isResult = true;
            getBankCardList();
        }
    }
}
