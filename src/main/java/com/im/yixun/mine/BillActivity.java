/*
 * Shows one month of account records for the signed-in user, filtered by a record type, with
 * income and spending totals and a tap-through to a detail screen for each record type. onCreate
 * works out the current month, builds the views and calls initData. initData sends the type and
 * month with the stored access token and passes the outcome to handler as message 0 (records), 1
 * (toast text) or 4 (session expired). The type popup and the month picker both change the shared
 * fields type and date and then call initData again. A response is applied only if those fields
 * still match the request that produced it.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.BillBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.mine.adapter.BillAdapter;
import com.im.yixun.mine.bill_detail.RechargeBillDetailActivity;
import com.im.yixun.mine.bill_detail.ReciveRedPacketDetailActivity;
import com.im.yixun.mine.bill_detail.RedPacketBackDetailActivity;
import com.im.yixun.mine.bill_detail.SendRedPacketDetailActivity;
import com.im.yixun.mine.bill_detail.ShopBackDetailActivity;
import com.im.yixun.mine.bill_detail.ShopBuyDetailActivity;
import com.im.yixun.mine.bill_detail.WithDrawBillDetailActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Implements View.OnClickListener so the type bar and the month bar share one onClick, which tells
 * them apart by view id.
 */
public class BillActivity extends UI implements View.OnClickListener {

    /**
     * Bottom sheet of type filters, built once in initTypeDialog. The activity window is dimmed
     * while it shows, and its dismiss listener restores the window.
     */
    private PopupWindow popupWindow;
    private BillAdapter billAdapter;
    private RecyclerView rvBill;
    private LinearLayout billType, selectDate;
    private TextView tvType, tvDate, tvIncome, tvPay;
    /**
     * Rebuilt on each open in upDateSelect and kept in a field so the custom layout's buttons can
     * call returnData and dismiss on it.
     */
    private TimePickerView pvCustomTime;
    /**
     * currentMonth is 1 to 12 after the +1 in onCreate, and neither field changes after onCreate.
     */
    private int currentYear, currentMonth;
    /**
     * date is the "yyyyMM" value sent as the month parameter, and pickerMonth is the "yyyy-MM"
     * value that seeds the picker. access_token is read once in onCreate and used for every
     * request.
     */
    private String date, pickerMonth, access_token;
    /**
     * Values 1 to 8 match the popup entries type1 to type8 and are sent as the "type" parameter;
     * the handler also reads this field to decide which total to show.
     */
    private int type = 0;  //0所有类型

    /**
     * Replaced by the list carried in each message 0 and then handed to the adapter, so after a
     * load the field and the adapter hold the same list.
     */
    private List<BillBean.ResultsDTO> bills = new ArrayList<>();
    /**
     * incomes and pays are rebuilt from bills on every load and are only used to compute the two
     * totals.
     */
    private List<BillBean.ResultsDTO> incomes = new ArrayList<>();
    private List<BillBean.ResultsDTO> pays = new ArrayList<>();

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates it. The
     * activity is created on the main thread, so every message here, including those sent from the
     * network callback, is handled where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // "#,##0.00" groups thousands and keeps two decimals, so 1234.5 is shown as
                    // "1,234.50".
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    // obj is null when failed() sends an empty message 0, or when the server gave
                    // no results; the null check below turns that into an empty list with both
                    // totals at 0.00.
                    bills = (List<BillBean.ResultsDTO>) msg.obj;
                    // Both lists are cleared first so totals from an earlier month or filter do
                    // not carry over.
                    pays.clear();
                    incomes.clear();
                    if (bills == null) {
                        bills = new ArrayList<>();
                    }
                    for (int i = 0; i < bills.size(); i++) {
                        // Types 1, 3, 5, 6 and 9 (a shop refund, like a red-packet refund) count
                        // as income and every other type counts as spending. The same set less 9
                        // (no filter entry) decides visibility below, so change both together.
                        if (bills.get(i).getType() == 1 || bills.get(i).getType() == 3 || bills.get(i).getType() == 5 || bills.get(i).getType() == 6 || bills.get(i).getType() == 9) {
                            incomes.add(bills.get(i));
                        } else {
                            pays.add(bills.get(i));
                        }
                    }
                    // Example: records of type 1 for 100, type 9 for 3 and type 4 for 20.5 give
                    // incomes of 103 and pays of 20.5, shown as "收入：￥103.00" and "支出：￥20.50".
                    double pay = 0,income = 0;
                    // pays is never null at this point, so only the empty branch matters; it
                    // prints the zero total without looping.
                    if (pays == null || pays.size() == 0) {
                        tvPay.setText("支出：￥0.00");
                    } else {
                        for (int i = 0; i < pays.size(); i++) {
                            pay = pay + pays.get(i).getMoney();
                        }
                        tvPay.setText("支出：￥" + df.format(pay));
                    }
                    if (incomes == null || incomes.size() == 0) {
                        tvIncome.setText("收入：￥0.00");
                    } else {

                        for (int i = 0; i < incomes.size(); i++) {
                            income = income + incomes.get(i).getMoney();
                        }
                        tvIncome.setText("收入：￥" + df.format(income));
                    }
                    // Visibility follows the selected filter, not the records. Income filters 1,
                    // 3, 5 and 6 hide the spending total, 0 shows both, and 2, 4, 7 and 8 hide the
                    // income total.
                    if (type == 1 || type == 3 || type == 5 || type == 6) {
                        tvIncome.setVisibility(View.VISIBLE);
                        tvPay.setVisibility(View.GONE);
                    } else if (type == 0) {
                        tvIncome.setVisibility(View.VISIBLE);
                        tvPay.setVisibility(View.VISIBLE);
                    } else {
                        tvIncome.setVisibility(View.GONE);
                        tvPay.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the same list object the totals were computed from, and
                    // notifyDataSetChanged redraws every row.
                    billAdapter.setNewData(bills);
                    billAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // The text is either the server's error string from success() or the network
                    // error string from failed().
                    ToastHelper.showToast(BillActivity.this, (String) msg.obj);
                    break;
                case 4:
                    // Sent for server error code 1100902. Both buttons sign out of the app and the
                    // IM SDK, clear all shared preferences (the stored access token with them) and
                    // finish every tracked activity. Only the confirm button then opens the
                    // password login screen.
                    defaultTitleDialog = new DefaultTitleDialog(BillActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消",
                            new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(BillActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(BillActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(BillActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(BillActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(BillActivity.this).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    // The window attributes are changed after show(), so the dialog spans the
                    // screen width, is centred and is only as tall as its content.
                    Window win = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams lp = win.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    win.setAttributes(lp);
                    break;
            }
        }
    };
    /**
     * Declared after the handler but assigned only in case 4; both dialog listeners read the field
     * when clicked, by which time it holds the dialog.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_bill);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        // The back arrow only finishes this screen; no request is cancelled.
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before initData runs, since the first request in onCreate already needs it.
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the +1 gives 1 for January through 12 for December.
        currentMonth = c.get(Calendar.MONTH) + 1;
        // Both strings pad the month to two digits. Month 3 gives date = year + "03", which is
        // sent as the "month" parameter, and pickerMonth = year + "-03", which seeds the date picker.
        if (currentMonth < 10) {
            date = String.valueOf(currentYear) + "0" + String.valueOf(currentMonth);
            pickerMonth = String.valueOf(currentYear) + "-0" + String.valueOf(currentMonth);
        } else {
            date = String.valueOf(currentYear) + String.valueOf(currentMonth);
            pickerMonth = String.valueOf(currentYear) + "-" + String.valueOf(currentMonth);
        }
        // initView must come before initData because the handler writes to tvIncome, tvPay and
        // billAdapter, which initView creates. The popup is built last because it is used only
        // when the type bar is tapped.
        initView();
        initData(type, date);
        initTypeDialog();
    }

    /**
     * Builds the type filter popup from bill_type_layout and wires its nine entries and its cancel
     * button. Every entry handler follows the same steps: store its number in type, highlight
     * itself, reset the other eight to dark text on white, set the label, reload for the current
     * month and close the popup. Adding an entry therefore means resetting it in each of the other
     * handlers too.
     */
    private void initTypeDialog() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.bill_type_layout, null);
        // focusable is true so the popup takes touches and the back key. With the transparent
        // background set below, a tap outside also closes it, and each way of closing runs the
        // dismiss listener.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the darkenBackground(0.6f) call made in onClick when the popup was
                // opened.
                darkenBackground(1f);
            }
        });
        TextView cancel = popupView.findViewById(R.id.cancel);
        TextView type0 = popupView.findViewById(R.id.type0);
        TextView type1 = popupView.findViewById(R.id.type1);
        TextView type2 = popupView.findViewById(R.id.type2);
        TextView type3 = popupView.findViewById(R.id.type3);
        TextView type4 = popupView.findViewById(R.id.type4);
        TextView type5 = popupView.findViewById(R.id.type5);
        TextView type6 = popupView.findViewById(R.id.type6);
        TextView type7 = popupView.findViewById(R.id.type7);
        TextView type8 = popupView.findViewById(R.id.type8);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without changing type, so the current list stays.
                popupWindow.dismiss();
            }
        });
        type0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 0 leaves the "type" parameter out of the request, so both totals are
                // shown.
                type = 0;
                type0.setTextColor(getResources().getColor(R.color.white));
                type0.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("全部交易类型");
                // Uses the field date, so changing the filter keeps the month that is currently
                // shown.
                initData(type, date);
                popupWindow.dismiss();
            }
        });
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 1 is an income type, so only the income total stays visible.
                type = 1;
                type1.setTextColor(getResources().getColor(R.color.white));
                type1.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("用户充值");
                initData(type, date);
                popupWindow.dismiss();
            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 2 is a spending type, so only the spending total stays visible.
                type = 2;
                type2.setTextColor(getResources().getColor(R.color.white));
                type2.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("用户提现");
                initData(type, date);
                popupWindow.dismiss();
            }
        });
        type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 3 is an income type in both the sorting loop and the visibility check.
                type = 3;
                type3.setTextColor(getResources().getColor(R.color.white));
                type3.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("手工充值");
                initData(type, date);
                popupWindow.dismiss();
            }
        });
        type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 4 is a spending type; its records open the sent red packet detail screen.
                type = 4;
                type4.setTextColor(getResources().getColor(R.color.white));
                type4.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("发红包");
                initData(type, date);
                popupWindow.dismiss();

            }
        });
        type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 5 is an income type; its records open the received red packet detail
                // screen with the amount passed along.
                type = 5;
                type5.setTextColor(getResources().getColor(R.color.white));
                type5.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("领取红包");
                initData(type, date);
                popupWindow.dismiss();

            }
        });
        type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 6 is an income type; its records open the red packet refund detail
                // screen.
                type = 6;
                type6.setTextColor(getResources().getColor(R.color.white));
                type6.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("红包退款");
                initData(type, date);
                popupWindow.dismiss();

            }
        });
        type7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 7 is a spending type and opens the same withdrawal detail screen as type
                // 2.
                type = 7;
                type7.setTextColor(getResources().getColor(R.color.white));
                type7.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type8.setTextColor(getResources().getColor(R.color.color_333333));
                type8.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("手工提现");
                initData(type, date);
                popupWindow.dismiss();

            }
        });
        type8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 8 is a spending type and opens the shop order detail screen. Type 9
                // records still show under filter 0.
                type = 8;
                type8.setTextColor(getResources().getColor(R.color.white));
                type8.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                type0.setTextColor(getResources().getColor(R.color.color_333333));
                type0.setBackgroundColor(getResources().getColor(R.color.white));
                type2.setTextColor(getResources().getColor(R.color.color_333333));
                type2.setBackgroundColor(getResources().getColor(R.color.white));
                type3.setTextColor(getResources().getColor(R.color.color_333333));
                type3.setBackgroundColor(getResources().getColor(R.color.white));
                type4.setTextColor(getResources().getColor(R.color.color_333333));
                type4.setBackgroundColor(getResources().getColor(R.color.white));
                type5.setTextColor(getResources().getColor(R.color.color_333333));
                type5.setBackgroundColor(getResources().getColor(R.color.white));
                type6.setTextColor(getResources().getColor(R.color.color_333333));
                type6.setBackgroundColor(getResources().getColor(R.color.white));
                type7.setTextColor(getResources().getColor(R.color.color_333333));
                type7.setBackgroundColor(getResources().getColor(R.color.white));
                type1.setTextColor(getResources().getColor(R.color.color_333333));
                type1.setBackgroundColor(getResources().getColor(R.color.white));
                tvType.setText("商品下单");
                initData(type, date);
                popupWindow.dismiss();

            }
        });

    }

    /**
     * Finds the views, sets up the list and its adapter, fills in the initial month label and
     * wires the click handlers. It must run before the first initData call.
     */
    private void initView() {
        billType = findViewById(R.id.bill_type);
        tvType = findViewById(R.id.tv_type);
        rvBill = findViewById(R.id.rv_bill);
        tvIncome = findViewById(R.id.tvIncome);
        tvPay = findViewById(R.id.tvPay);
        rvBill.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty bills list; each message 0 later replaces that list
        // with setNewData.
        billAdapter = new BillAdapter(bills, this);
        rvBill.setAdapter(billAdapter);
        tvDate = findViewById(R.id.tvDate);
        // The month is not padded here, so month 3 shows as "3月", while a month chosen in the
        // picker shows as "03月".
        tvDate.setText(currentYear + "年" + currentMonth + "月");
        selectDate = findViewById(R.id.selectDate);
        selectDate.setOnClickListener(this);
        billType.setOnClickListener(this);
        // Opens a detail screen chosen by the tapped record's type, not by the current filter.
        billAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's own data so that position indexes the list that is
                // actually on screen.
                List<BillBean.ResultsDTO> data = billAdapter.getData();
                String no = data.get(position).getBizNo();
                // This local type shadows the filter field of the same name.
                int type = data.get(position).getType();
                Intent intent = new Intent();
                //(1-充值,2-提现,3-手工充值,7-手工提现)
                if (type == 1 || type == 3) {
                    intent.setClass(BillActivity.this, RechargeBillDetailActivity.class);
                }
                if (type == 2 || type == 7) {
                    intent.setClass(BillActivity.this, WithDrawBillDetailActivity.class);
                }
                if (type == 5) {
                    intent.setClass(BillActivity.this, ReciveRedPacketDetailActivity.class);
                    // Only the received red packet screen gets the amount as the "money" extra, in
                    // addition to bizNo.
                    intent.putExtra("money", data.get(position).getMoney());
                }
                if (type == 4) {
                    intent.setClass(BillActivity.this, SendRedPacketDetailActivity.class);
                }
                if (type == 6) {
                    intent.setClass(BillActivity.this, RedPacketBackDetailActivity.class);
                }
                if (type == 8) {
                    intent.setClass(BillActivity.this, ShopBuyDetailActivity.class);
                }
                if (type == 9) {
                    intent.setClass(BillActivity.this, ShopBackDetailActivity.class);
                }
                // Every detail screen receives the record's bizNo as the key for its own lookup.
                intent.putExtra("bizNo", no);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one month of records and routes the result to the handler. The parameters are
     * captured by the callback and compared with the fields later, so each call knows which filter
     * and month it asked for.
     */
    private void initData(int type, String date) {
        HashMap<String, String> map = new HashMap<>();
        // The map becomes the request parameters: type 0 sends only "month", any other type sends
        // "type" as well.
        if (type != 0) {
            map.put("type", String.valueOf(type));
        }
        map.put("month", date);
        // The dialog can be cancelled with back but not by touching outside. Cancelling does not
        // stop the request, whose callback still updates the screen unless another type or month
        // has been picked since.
        DialogMaker.showProgressDialog(this, null, "稍等片刻...",
                true, dialog -> {
                }).setCanceledOnTouchOutside(false);
        // Sent to APIModel.ACCOUNT_ORDER with the stored token. Both outcomes go through the
        // handler rather than touching views from the callback.
        HttpClient.getInstance(this).getWithHeader(APIModel.ACCOUNT_ORDER, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A stale response is dropped without closing the dialog. Example: picking filter
                // 4 and then filter 5 before the first reply arrives means the type 4 reply finds
                // type 5 in the field and returns, and the type 5 request closes the dialog.
                if (type != BillActivity.this.type || !date.equals(BillActivity.this.date)) {
                    return;
                }
                // The progress dialog is closed first on every outcome of the latest pick.
                DialogMaker.dismissProgressDialog();
                // The body is read once as a string, logged and then parsed with Gson into
                // BillBean.
                String jsonData = response.body().string();
                Gson gson = new Gson();
                Log.d("账单", jsonData);
                BillBean billBean = gson.fromJson(jsonData, BillBean.class);
                // Error code 0 sends the results list, which may be null, as message 0; the
                // handler treats null as empty.
                if (billBean.getErrorCode() == 0) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = billBean.getResults();
                    handler.sendMessage(message);
                } else if (billBean.getErrorCode() == 1100902) {
                    // This code asks the handler to show the session expired dialog with the
                    // logout choices.
                    handler.sendEmptyMessage(4);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    // Any other error code is shown to the user as the server's text.
                    message.obj = billBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                // The same staleness check as in success, so a late failure from an older pick
                // cannot wipe the list of a newer one.
                if (type != BillActivity.this.type || !date.equals(BillActivity.this.date)) {
                    return;
                }
                DialogMaker.dismissProgressDialog();
                // The list and totals of the previous pick are cleared and the failure is told.
                handler.sendEmptyMessage(0);
                // Both messages go to the same queue, so the emptied list is drawn before the
                // toast appears.
                handler.sendMessage(handler.obtainMessage(1, getString(R.string.network_error)));
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_type:
                // Shown at the bottom of the window, with the activity dimmed to 0.6 until the
                // popup's dismiss listener restores it.
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                darkenBackground(0.6f);
                break;
            case R.id.selectDate:
                // Opens the picker at the last chosen month, or at the current month before any
                // pick.
                upDateSelect(pickerMonth);
                break;
        }
    }

    /**
     * Opens a year and month picker that starts at the given month ("yyyy-MM"). The range
     * runs from a fixed start month up to now, so future months cannot be chosen.
     */
    private void upDateSelect(String month) {
        //控制起止日期范围
        Date date = TimeUtil.getDateFromFormatString2(month);
        // Seeds the picker's wheels with the month passed in.
        final Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so month 0 here is January of the start year.
        startDate.set(2015, 0, 1);//起始日期
        // Left at the current instant, so this is the upper bound of the range.
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // pickerMonth is "yyyy-MM", so the split gives year and month. For "yyyy-03" the request
                // month becomes "yyyy03" and the label shows "yyyy年03月".
                pickerMonth = getTimes(date);
                String[] split = pickerMonth.split("-");
                // The listener's own date parameter shadows the field, so the field is written
                // through BillActivity.this.
                BillActivity.this.date = split[0] + split[1];
                tvDate.setText(split[0] + "年" + split[1] + "月");
                // Reloads with the current filter type, so changing the month keeps the filter.
                initData(type, BillActivity.this.date);
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tv_finish = v.findViewById(R.id.tv_finish);
                final TextView iv_cancel = v.findViewById(R.id.iv_cancel);

                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData runs onTimeSelect with the wheel values before the picker
                        // closes; the cancel button only closes it and leaves every field
                        // unchanged.
                        pvCustomTime.returnData();
                        pvCustomTime.dismiss();
                    }
                });
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomTime.dismiss();
                    }
                });
            }
        }).setType(new boolean[]{true, true, false, false, false, false}).setLabel("", "", "", "", "", "")
                .isCenterLabel(true).setLineSpacingMultiplier(3.5f)
                .setDividerColor(getResources().getColor(R.color.divider_color))
                .setContentSize(21).setDate(selectedDate).setRangDate(startDate, endDate).build();
        pvCustomTime.show();
    }

    /**
     * Formats with the device's default locale; a March date gives "yyyy-03", which onTimeSelect
     * then splits on "-".
     */
    private String getTimes(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(date);
    }

    //设置屏幕背景透明效果
    private void darkenBackground(Float alpha) {
        // Changes the alpha of the whole activity window: 0.6 while the type popup shows and 1
        // once it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();//获取当前窗体参数
        lp.alpha = alpha;//透明度：0.0为完全透明，1.0为完全不透明
        // The dim flag is added on every call, including the call that restores alpha to 1.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

}
