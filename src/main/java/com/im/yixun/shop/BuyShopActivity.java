/*
 * Shows the shopping cart stored in shared preferences under "buyList" and lets the user tick rows
 * into a running total, delete ticked rows, pick a delivery address and pay. Checkout gathers the
 * ticked rows into a JSON item list, asks for a payment password in a dialog, then posts the order
 * with the stored access token. The reply goes through a Handler: on success the bought rows are
 * removed, the rest is saved and the screen closes, while an expired-login code offers re-login.
 * Ticked state lives on the ShopListInfo objects, and the total lives in sum, so both must change
 * together.
 */
package com.im.yixun.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddressBean;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.bean.PayShopInfo;
import com.im.yixun.bean.ShopListInfo;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.SoftInputUtils;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.InputPayPasswordDialog;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Acts as the click listener for the delete, address row, total and pay views registered in
 * initView.
 */
public class BuyShopActivity extends UI implements View.OnClickListener {
    private TextView address , delete,pay_money,pay_now,no_shop;
    private RelativeLayout address_lin;
    private RecyclerView buy_list;
    private List<ShopListInfo> buyList = new ArrayList<>();
    private List<Double> moneyList = new ArrayList<>();
    private BuyListAdapter buyListAdapter;
    private AddressBean mAddress;
    /**
     * Total of the ticked rows' prices, kept in step with the selector flags by the item click
     * handler and shown in pay_money, whose text checkout later reads back.
     */
    private double sum;
    private DefaultTitleDialog defaultTitleDialog;
    private InputPayPasswordDialog inputPayPasswordDialog;
    //已选择的商品
    private List<PayShopInfo> payData;
    //已选择的商品
    private List<ShopListInfo> selectedItems;
    //展示列表的商品
    private List<ShopListInfo> shownItems;

    /**
     * Read once in onCreate and passed as the header value when the order is posted.
     */
    private String access_token;
    private String privateKey = "YOUR_RSA_KEY";
    /**
     * Created with the activity on the main thread. buyShop's HTTP callback sends message 0 on
     * success, or message 1 with the server's error text, so the list update, toast and finish run
     * on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // selectedItems holds the same instances collected from shownItems at
                    // checkout, so removeAll drops exactly the bought rows. The rest is saved back
                    // under "buyList" before closing.
                    shownItems.removeAll(selectedItems);
                    buyListAdapter.setNewData(shownItems);
                    buyListAdapter.notifyDataSetChanged();
                    SharePreferenceUtils.putList(BuyShopActivity.this,"buyList",shownItems);
                    ToastUtil.showToast(BuyShopActivity.this,"购买成功");
                    // Finishing right after saving means the next open reloads the reduced cart
                    // from storage.
                    BuyShopActivity.this.finish();
                    break;
                case 1:
                    ToastUtil.showToast(BuyShopActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_buy_shop);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initActionBar();
        // no_shop is looked up before initData because initData shows it for an empty cart.
        // initView must also run first, since initData uses buy_list, pay_money and address.
        no_shop = findViewById(R.id.no_shop);
        initView();
        initData();
    }

    private void initData() {
        //获取已选择购买的商品
        buyList = SharePreferenceUtils.getList(this,"buyList");
        // Nothing stored yet, or an emptied cart: start with an empty list and show the empty hint.
        if (buyList == null || buyList.isEmpty()){
            buyList = new ArrayList<>();
            no_shop.setVisibility(View.VISIBLE);
        }
        //先将所有的选择都置为false
        for (int i = 0 ; i < buyList.size() ; i ++ ){
            buyList.get(i).setSelector(false);
        }

        buy_list.setLayoutManager(new LinearLayoutManager(this));
        buyListAdapter = new BuyListAdapter(buyList,this);
        buy_list.setAdapter(buyListAdapter);
        // A tap toggles the row's selector flag and moves its price in or out of sum. For example,
        // ticking rows priced "12.50" and "3" gives 15.5, and tapping "3" again leaves 12.5.
        buyListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ShopListInfo> data = buyListAdapter.getData();
                if (data.get(position).isSelector()){
                    data.get(position).setSelector(false);
                    // Prices are stored as strings. new BigDecimal throws on text that is not a
                    // number; the total is added up in decimal, so 0.1 + 0.2 shows 0.3.
                    BigDecimal price = new BigDecimal(data.get(position).getMoney());
                    sum = BigDecimal.valueOf(sum).subtract(price).doubleValue();
                }else if (!data.get(position).isSelector()){
                    data.get(position).setSelector(true);
                    BigDecimal price = new BigDecimal(data.get(position).getMoney());
                    sum = BigDecimal.valueOf(sum).add(price).doubleValue();
                }
                // The pay_money text doubles as the checkout total: pay_now parses it and buyShop
                // sends it as totalMoney.
                pay_money.setText(String.valueOf(sum));
                buyListAdapter.setNewData(data);
                buyListAdapter.notifyDataSetChanged();
            }
        });
        //初始化地址
        mAddress = (AddressBean) SharePreferenceUtils.getObject(this,"mAddress");
        if (mAddress != null){
            address.setText("收货人：" + mAddress.getName() + "-详细地址：" + mAddress.getSheng() + mAddress.getShi() + mAddress.getQu() +
                    mAddress.getAddress());
        }
    }

    private void initView() {
        delete = findViewById(R.id.delete);
        address = findViewById(R.id.address);
        address_lin = findViewById(R.id.address_lin);
        buy_list = findViewById(R.id.buy_list);
        pay_money = findViewById(R.id.pay_money);
        pay_now = findViewById(R.id.pay_now);

        delete.setOnClickListener(this);
        address_lin.setOnClickListener(this);
        pay_money.setOnClickListener(this);
        pay_now.setOnClickListener(this);
    }

    private void initActionBar() {
        this.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) this.findViewById(R.id.tv_title_center)).setText("购物车");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.address_lin:
                // Request code 10102 is matched in onActivityResult together with result code
                // 10101.
                startActivityForResult(new Intent(this, SelectorAddressActivity.class),10102);
                break;
            case R.id.delete:
                // Ticked rows are collected first and then removed in one removeAll, which avoids
                // shifting indices while looping over the same list.
                List<ShopListInfo> data = buyListAdapter.getData();
                List<ShopListInfo> selectorList = new ArrayList<>();
                for (int i = 0 ; i < data.size() ; i ++ ){
                    if (data.get(i).isSelector()){
                        selectorList.add(data.get(i));
                    }
                }
                data.removeAll(selectorList);
                // 选中的商品已删除，总价从零重新计算
                sum = 0;
                // Every row left is unticked, so each addition is undone by the subtraction after
                // it, and the label is then set to 0.0 directly.
                for (int i = 0 ; i < data.size() ; i ++ ){
                    sum = sum + Double.valueOf(data.get(i).getMoney());
                    if (!data.get(i).isSelector()){
                        sum = sum - Double.valueOf(data.get(i).getMoney());
                    }
                }
                pay_money.setText(String.valueOf(0.0));
                buyListAdapter.setNewData(data);
                buyListAdapter.notifyDataSetChanged();
                if (data.size() == 0){
                    SharePreferenceUtils.putList(this,"buyList",null);
                }
                // Saving what remains keeps the stored cart in line with the screen, so deleted
                // rows don't return on the next open.
                SharePreferenceUtils.putList(this,"buyList",data);
                break;
            case R.id.pay_now:
                // A zero total means no row is ticked. The address check comes second, so a
                // missing address is reported only once something is selected.
                if (Double.valueOf(pay_money.getText().toString()) <= 0){
                    ToastUtil.showToast(this,"请先选择您要购买的商品");
                    break;
                }
                if (mAddress == null){
                    ToastUtil.showToast(this,"请填写收货地址");
                    break;
                }
                // Items are gathered in list order. Each PayShopInfo copies the title, price,
                // image path and count, and fastjson turns the list into the items string.
                payData = new ArrayList<>();
                selectedItems = new ArrayList<>();
                // shownItems is the adapter's own list. The success handler later removes the
                // bought rows from this same list.
                shownItems = buyListAdapter.getData();
                for (int i = 0 ; i < shownItems.size() ; i ++ ){
                  if (shownItems.get(i).isSelector()){
                      selectedItems.add(shownItems.get(i));
                      payData.add(new PayShopInfo(shownItems.get(i).getTitle(),shownItems.get(i).getMoney(),
                              shownItems.get(i).getImgPath(),shownItems.get(i).getCount()));
                  }
                }
                // The items string is fixed here, but buyShop still reads the address and total
                // from the screen when the password is entered.
                showPasswordDialog(pay_money.getText().toString(), JSON.toJSONString(payData));
                break;
        }
    }

    /**
     * 支付密码弹框
     */
    private void showPasswordDialog(String totalMoney, final String itemsJson) {
        // Formats the total with grouping and two decimals for the dialog, so 1234.5 shows as
        // "1,234.50"; the unformatted pay_money text is what gets sent.
        Double money = Double.valueOf(totalMoney);
        DecimalFormat df = new DecimalFormat("#,##0.00");
        // Built anew for each checkout, so the callback sends this checkout's items.
        inputPayPasswordDialog = new InputPayPasswordDialog(BuyShopActivity.this, "请输入支付密码", "支付",
                df.format(money), false,
                new InputPayPasswordDialog.InputFinish() {

                    @Override
                    public void inputFinish(String text) {
                        buyShop(text,itemsJson);
                        inputPayPasswordDialog.dismiss();
                    }
                });
        inputPayPasswordDialog.show();
        // The soft keyboard is requested 300 ms after the dialog is shown, posted through a view
        // so it runs on the main thread.
        address.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(BuyShopActivity.this);
            }
        }, 300);
        // Window attributes are set after show() and stretch the dialog to full width, centred.
        Window dialogWindow = inputPayPasswordDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 购买接口
     */
    private void buyShop(String payPassword,String items) {
        // Form fields for the order: the password as typed, the address label's display text, the
        // total as shown in pay_money, and the JSON item list.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("payPassword",payPassword);
        hashMap.put("address",address.getText().toString());
        hashMap.put("totalMoney",pay_money.getText().toString());
        hashMap.put("items",items);
        // The progress dialog can be cancelled with back, but its cancel listener is empty, so
        // cancelling only hides it while the request continues.
        DialogMaker.showProgressDialog(this, null, "稍等片刻...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);


        HttpClient.getInstance(BuyShopActivity.this).postWithHeader2(APIModel.SUBMIT_ORDER, hashMap,access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read before the progress dialog is dismissed and then parsed with
                // Gson; error code 0 means the order went through.
                String result = response.body().string();
                DialogMaker.dismissProgressDialog();

                InitPayPasswordBean initInfo = new Gson().fromJson(result,InitPayPasswordBean.class);
                if (initInfo.getErrorCode() == 0){
                    handler.sendEmptyMessage(0);
                }else if (initInfo.getErrorCode() == 1100902){
                    //登录失效
                    address.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Confirm and cancel both sign out of the app and the NIM client,
                            // clear stored preferences and close all activities; only confirm then
                            // opens the password login screen.
                            defaultTitleDialog = new DefaultTitleDialog(BuyShopActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？",
                                    "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(BuyShopActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();//客户端注销
                                    SharedPreferencesUtil.getInstance(BuyShopActivity.this).clear();//清空SharedPreferences
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(BuyShopActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(BuyShopActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();//客户端注销
                                    SharedPreferencesUtil.getInstance(BuyShopActivity.this).clear();//清空SharedPreferences
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });

                            defaultTitleDialog.show();
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER;
                            dialogWindow.setAttributes(lp);
                        }
                    },100);
                }else {
                    // Any other code is shown as a toast with the server's error text through
                    // handler message 1.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = initInfo.getErrorStr();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void failed(IOException e) {
                // A transport failure only closes the progress dialog: no message is shown and the
                // cart stays as it was.
                DialogMaker.dismissProgressDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10101 is the result code expected from the address picker. The address is read back from
        // storage under "mAddress" rather than from the returned intent.
        if (requestCode == 10102 && resultCode == 10101){
            mAddress = (AddressBean) SharePreferenceUtils.getObject(this,"mAddress");
            address.setText("收货人：" + mAddress.getName() + "-详细地址：" + mAddress.getSheng() + mAddress.getShi() + mAddress.getQu() +
                    mAddress.getAddress());
        }
    }
}
