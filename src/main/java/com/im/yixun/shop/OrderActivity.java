/*
 * Shows the signed-in user's order list. onCreate sets the status bar, layout and back arrow, then
 * initView attaches an OrderAdapter to the RecyclerView and requests APIModel.ORDER_LIST with the
 * stored access token. The response body is parsed with Gson into OrderInfoBean, and its error
 * code picks one of three outcomes, each posted to the main thread after 100 ms: new rows for the
 * adapter, a re-login dialog, or a toast with the server's error text. A network failure posts a
 * toast at once. The adapter starts on the empty results list, so the screen stays blank until a
 * request succeeds.
 */
package com.im.yixun.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.MyOrderListInfo;
import com.im.yixun.bean.OrderInfoBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class OrderActivity extends UI {
    private List<MyOrderListInfo> data = new ArrayList<>();
    /**
     * Starts empty and is handed to the adapter in initView. A successful response replaces this
     * reference with the server's list, which only reaches the screen through setNewData.
     */
    private List<OrderInfoBean.ResultsDTO> results = new ArrayList<>();
    private String access_token;
    /**
     * Kept as a field so the confirm and cancel callbacks can dismiss the same dialog they were
     * passed into.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_order);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        OrderAdapter adapter = new OrderAdapter(results, this);
        recyclerView.setAdapter(adapter);
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        // Sends null parameters and the token as a header value; both callback methods post their
        // view work to the main looper instead of touching views directly.
        HttpClient.getInstance(this).getWithHeader(APIModel.ORDER_LIST, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // An OkHttp body can be read only once, so the text is kept in json and parsed
                // from there.
                String json = response.body().string();
                // The error code in the parsed body decides which branch runs.
                OrderInfoBean bean = new Gson().fromJson(json, OrderInfoBean.class);
                if (bean.getErrorCode() == 0) {
                    results = bean.getResults();
                    // The main looper's handler runs the block on the UI thread, where adapter updates,
                    // dialogs and toasts have to happen.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // setNewData hands the fetched list to the adapter, so convert runs
                            // for each visible order on the next layout pass.
                            adapter.setNewData(results);
                            adapter.notifyDataSetChanged();
                        }
                    }, 100L);

                } else if (bean.getErrorCode() == 1100902) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons call MainActivity.logout, log out of the NIM
                            // AuthService, clear the shared preferences, dismiss the dialog and
                            // finish all collected activities. Only confirm then opens
                            // PswLoginActivity.
                            defaultTitleDialog = new DefaultTitleDialog(OrderActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    MainActivity.logout(OrderActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(OrderActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    PswLoginActivity.start(OrderActivity.this);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    MainActivity.logout(OrderActivity.this, false);
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(OrderActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            // After showing, the dialog window is stretched to the full screen
                            // width, given a height that wraps its content and centred.
                            defaultTitleDialog.show();
                            Window window = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                            layoutParams.gravity = Gravity.CENTER;

                            window.setAttributes(layoutParams);

                        }
                    }, 100L);

                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Covers every error code other than 0 and 1100902.
                            ToastHelper.showToast(OrderActivity.this, bean.getErrorStr());
                        }
                    }, 100L);

                }
            }

            @Override
            public void failed(IOException e) {
                // Only an IOException reaches here; unlike the success branches, the toast is
                // posted with no delay.
                new Handler(Looper.getMainLooper()).post(() -> ToastHelper.showToast(OrderActivity.this, R.string.network_error));
            }
        });
    }
}
