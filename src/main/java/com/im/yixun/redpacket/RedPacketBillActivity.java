/*
 * Shows one month of red-packet records for the signed-in account, either received (type 2) or
 * sent (type 1), with their total amount and count. onCreate builds the current month in two
 * forms: date for the request and pickerMonth for the picker. It then calls initData. The type
 * popup and the month picker change the shared type and date fields and call initData again.
 * initData's callback passes the result list (message 0) or error text (message 1) to handler,
 * whose handleMessage sums the money, sets the header and replaces the adapter's rows; error
 * 1100902 instead opens a dialog that ends the session.
 */
package com.im.yixun.redpacket;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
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
import com.bigkoo.pickerview.listener.CustomListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketBillBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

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
 * Monthly red-packet bill screen. type 2 lists received packets and type 1 sent ones. Every change
 * of type or month reloads the whole list from the server through initData.
 */
public class RedPacketBillActivity extends UI implements View.OnClickListener {
    private String access_token;
    private LinearLayout backArrow;
    private RedPacketBillAdapter redPacketBillAdapter;
    private RecyclerView rvRedPacketBill;
    private TextView allMoney;
    private HeadImageView headImg;
    private TextView userName;
    private TextView tvDate;
    private TextView redPacketCount;
    /**
     * Sent as the request's type and read again by handleMessage and updateUI when a reply
     * arrives, so the header wording follows the type current at that moment.
     */
    private int type = 2;
    private PopupWindow popupWindow;
    private LinearLayout selectType;
    private TextView title;
    private LinearLayout selectDate;
    private TimePickerView pvCustomTime;
    /**
     * Starts as the same list the adapter is built on in initView; handleMessage then replaces it
     * with each reply's list before passing that to setNewData.
     */
    private List<RedPacketBillBean.ResultsDTO> results = new ArrayList<>();
    private String date;
    private int currentYear;
    private int currentMonth;
    private DefaultTitleDialog defaultTitleDialog;
    private String pickerMonth;
    private List<Double> moneyArray = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the activity, where the views may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: //接口请求成功
                    // The sum starts at zero, so an empty list or a null reply shows 0.00元.
                    double allMoneyCount = 0;
                    // Grouping with two fixed decimals: a total of 1234.5 shows as 1,234.50.
                    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                    // msg.obj is null for the empty message sent from failed, and may be null if
                    // the reply had no results; both become an empty list below.
                    results = (List<RedPacketBillBean.ResultsDTO>) msg.obj;
                    if(results == null){
                        results = new ArrayList<>();
                    }
                    //计算总金额
                    if(results.size() != 0){
                        for (int i=0; i<results.size(); i++){
                            allMoneyCount += results.get(i).getMoney();
                        }
                    }
                    allMoney.setText(decimalFormat.format(allMoneyCount) + "元");
                    if(type == 1){
                        // The count is the number of records in the reply: three sent records give
                        // 发出红包总数3个.
                        redPacketCount.setText("发出红包总数" + results.size() + "个");
                    }else{
                        redPacketCount.setText("收到红包总数" + results.size() + "个");
                    }
                    // The name line is refreshed on every reply because updateUI words it from
                    // type, which may have changed since onCreate.
                    final NimUserInfo myInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
                    if (myInfo == null) {
                        NimUIKit.getUserInfoProvider().getUserInfoAsync(DemoCache.getAccount(), new SimpleCallback<NimUserInfo>() {
                            @Override
                            public void onResult(boolean success, NimUserInfo result, int code) {
                                handleUserInfoResult(success, result, code);
                            }

                            public void handleUserInfoResult(boolean success, NimUserInfo result, int code) {
                                if (success) {
                                    updateUI(result);
                                } else {
                                    ToastHelper.showToast(RedPacketBillActivity.this, "getUserInfoFromRemote failed:" + code);
                                }
                            }
                        });
                    } else {
                        updateUI(myInfo);
                    }
                    // setNewData swaps in the whole new list; rows from the previous month or type
                    // are not kept.
                    redPacketBillAdapter.setNewData(results);
                    redPacketBillAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // obj is the error text set in initData: the server's, or a failed request's.
                    ToastHelper.showToast(RedPacketBillActivity.this,String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Appends "total sent" for type 1 and "total received" for any other type to the account's
     * name, then loads its avatar; called from onCreate and from every successful reply.
     */
    private void updateUI(NimUserInfo result){
        if(type == 1){
            userName.setText(result.getName() + "共发出");
        }else{
            userName.setText(result.getName() + "共收到");
        }
        headImg.loadAvatar(result.getAvatar());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_red_packet_bill);
        //获取当前年月
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added: March gives 3.
        currentMonth = c.get(Calendar.MONTH) + 1;

        // Both strings keep a two-digit month. date (yyyyMM) is sent as the request's month
        // parameter, and pickerMonth (yyyy-MM) opens the month picker. Month 3 gives strings ending in
        // "03" and "-03".
        if (currentMonth < 10) {
            date = String.valueOf(currentYear) + "0" + String.valueOf(currentMonth);
            pickerMonth = String.valueOf(currentYear) + "-0" + String.valueOf(currentMonth);
        }else{
            date = String.valueOf(currentYear) +  String.valueOf(currentMonth);
            pickerMonth = String.valueOf(currentYear) + "-" + String.valueOf(currentMonth);
        }
        //获取access_token
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");

        // initView must run before the user-info lookup and initData, since both write to the
        // views it looks up.
        initView();

        final NimUserInfo myInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        if (myInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(DemoCache.getAccount(), new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    handleUserInfoResult(success, result, code);
                }

                public void handleUserInfoResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        updateUI(result);
                    } else {
                        ToastHelper.showToast(RedPacketBillActivity.this, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        } else {
            updateUI(myInfo);
        }
        // Placeholder count shown until the first reply replaces it.
        redPacketCount.setText("收到红包总数0个");
         // First load: received packets for the current month.
         initData(type, date);
        // The popup is only built here and shown later from onClick, so it exists before the user
        // can tap select_type.
        initSelectTypeDialog();
    }

    /**
     * Reuses the photo-choice layout as a two-choice sheet: take_photo picks received (type 2) and
     * select_photo picks sent (type 1). Each choice sets type, reloads the current month and
     * retitles the screen. Every way of closing it goes through the dismiss listener, which
     * restores full window brightness.
     */
    private void initSelectTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.select_photo_layout, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        final TextView takePhoto = view.findViewById(R.id.take_photo);
        TextView selectPhoto = view.findViewById(R.id.select_photo);
        TextView cancel = view.findViewById(R.id.cancel);
        takePhoto.setText("收到的红包");
        selectPhoto.setText("发出的红包");
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is set before initData, so both the request and the later header wording
                // use the new choice.
                type = 2;
                initData(type, date);
                title.setText("收到的红包");
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                initData(type, date);
                title.setText("发出的红包");
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends type and month as query parameters with access_token in the header, behind a progress
     * dialog that a touch outside cannot close. Every outcome dismisses that dialog first. Code 0
     * sends the result list to handler, 1100902 posts the login-expired dialog, and any other
     * outcome ends in a toast through handler.
     */
    private void initData(int type, String date) {
        HashMap<String,String> params = new HashMap<>();
        params.put("type",String.valueOf(type));
        params.put("month",date);
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).setCanceledOnTouchOutside(false);
        HttpClient.getInstance(this).getWithHeader(APIModel.RED_PACKET_BILL, params, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                DialogMaker.dismissProgressDialog();
                // The body is read once into responseData, which is then used both for the log and
                // for parsing.
                String responseData = response.body().string();
                Log.d("红包账单",responseData);
                Gson gson = new Gson();
                RedPacketBillBean redPacketBillBean = gson.fromJson(responseData, RedPacketBillBean.class);
                if(redPacketBillBean.getErrorCode() == 0){
                    Message message = new Message();
                    message.what = 0;
                    message.obj = redPacketBillBean.getResults();
                    handler.sendMessage(message);
                }else if(redPacketBillBean.getErrorCode() == 1100902){
                    // The dialog is built on the main looper, 100 ms later, because this callback
                    // does not go through handler.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //token失效
                            defaultTitleDialog = new DefaultTitleDialog(RedPacketBillActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？",
                                    "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                // Confirm and cancel run the same steps: app logout, this screen
                                // finished, IM SDK logout, shared preferences cleared, dialog
                                // dismissed and all collected activities finished. Only confirm
                                // then opens the password login screen.
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(RedPacketBillActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RedPacketBillActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(RedPacketBillActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(RedPacketBillActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(RedPacketBillActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // The window attributes are changed after show(), making the dialog
                            // full width and centred.
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();

                            dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialogParams.gravity = Gravity.CENTER;
                            dialogWindow.setAttributes(dialogParams);
                        }
                    }, 100);
                }else{
                    // Any other code's text is passed on and shown as a toast.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = redPacketBillBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {
                DialogMaker.dismissProgressDialog();
                // The header already shows the new month or type: its list is left empty and the
                // failure is told.
                handler.sendMessage(handler.obtainMessage(0));
                // Messages are handled in the order sent, so the emptied list appears before the
                // error toast.
                handler.sendMessage(handler.obtainMessage(1, getString(R.string.network_error)));
            }
        });
    }

    private void initView() {
        backArrow = findViewById(R.id.back_arrow);
        selectType = findViewById(R.id.select_type);
        title = findViewById(R.id.title);
        headImg = findViewById(R.id.head_image);
        userName = findViewById(R.id.user_name);
        allMoney = findViewById(R.id.allMoney);
        redPacketCount = findViewById(R.id.red_packet_count);
        rvRedPacketBill = findViewById(R.id.rvRedPacketBill);
        tvDate = findViewById(R.id.tvDate);
        selectDate = findViewById(R.id.selectDate);

        // The month has no leading zero here: March shows 3月, while date and pickerMonth carry
        // "03".
        tvDate.setText(currentYear + "年" + currentMonth + "月");

        rvRedPacketBill.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on the field's empty list; rows appear only after handleMessage calls
        // setNewData.
        redPacketBillAdapter = new RedPacketBillAdapter(results, this);
        rvRedPacketBill.setAdapter(redPacketBillAdapter);
        redPacketBillAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(RedPacketBillActivity.this, RedPacketDetailActivity.class);
                // getData returns the list from the latest setNewData, so position maps to that
                // reply; its bizNo is passed to the detail screen as redPacketId.
                intent.putExtra("redPacketId", redPacketBillAdapter.getData().get(position).getBizNo());
                startActivity(intent);
            }
        });
        backArrow.setOnClickListener(this);
        selectType.setOnClickListener(this);
        selectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                finish();
                break;
            case R.id.select_type://选择红包的类型
                // Shows the sheet at the bottom and dims the window to 0.6 alpha; the popup's
                // dismiss listener sets it back to 1.
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                darkenBackground(0.6f);
                break;
            case R.id.selectDate://选择年月
                // pickerMonth holds the last chosen month, so the picker opens on it.
                upDateSelect(pickerMonth);
                break;
        }
    }

    /**
     * Builds a new picker on every call, showing only the year and month wheels with blank labels.
     * It opens on month, which must be in the yyyy-MM form pickerMonth holds. Choices run from the
     * startDate set below up to the current moment.
     */
    private void upDateSelect(String month) {
        Date date = TimeUtil.getDateFromFormatString2(month);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based here too, so month 0 is January.
        startDate.set(2015, 0, 1);
        Calendar endDate = Calendar.getInstance();

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Example: picking month 7 makes pickerMonth end in "-07"; split gives the year
                // and "07", date becomes the year followed by "07", and the label shows 07月.
                pickerMonth = getTimes(date);
                String[] split = pickerMonth.split("-");
                // The field is named through the outer class because the callback's own parameter
                // is also called date.
                RedPacketBillActivity.this.date = split[0] + split[1];
                tvDate.setText(split[0] + "年" + split[1] + "月");
                initData(type, RedPacketBillActivity.this.date);
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvFinish = v.findViewById(R.id.tv_finish);
                TextView ivCancel = v.findViewById(R.id.iv_cancel);
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the wheels' year and month to onTimeSelect, which
                        // stores the month and reloads; the cancel button only dismisses.
                        pvCustomTime.returnData();
                        pvCustomTime.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomTime.dismiss();
                    }
                });
            }
        }).setType(new boolean[]{true, true, false, false, false, false}).setLabel("", "", "", "", "", "")
                .isCenterLabel(true).setLineSpacingMultiplier(3.5f)
                .setDividerColor(getResources().getColor(R.color.divider_color))
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
        pvCustomTime.show();
    }


    /**
     * Formats with the default locale and time zone into yyyy-MM, the same form onCreate builds
     * for pickerMonth.
     */
    private String getTimes(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        return simpleDateFormat.format(date);
    }

    /**
     * Sets the whole activity window's alpha (0.6 while the type sheet is open, 1 after) and adds
     * the dim-behind flag on each call.
     */
    private void darkenBackground(Float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
