/*
 * Runs the about screen: a fixed version label, four rows that share one row layout with an
 * item_title text, and a back arrow. onCreate reads the stored access token before findViews wires
 * the rows, so the update check can send it. The invite row opens the system share chooser with a
 * text message. The site and privacy rows open YinSiActivity, and the update row calls
 * checkVersion. checkVersion sends a GET with type ANDROID, parses the reply into AddBankCardBean
 * and branches on its error code to a toast or a re-login dialog, queuing each UI step on the
 * version view so it runs on the main thread.
 */
package com.im.yixun.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.AddBankCardBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.mine.YinSiActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class AboutActivity extends UI {
    private LinearLayout inviteFriendLayout, fccNetLayout, yinSiLayout,checkVersionLayout;
    private TextView version;
    /**
     * Read once in onCreate from shared preferences and sent in the header of the update request.
     */
    private String access_token;
    /**
     * Kept in a field so the confirm and cancel handlers inside the dialog can dismiss the dialog
     * they belong to.
     */
    private DefaultTitleDialog defaultTitleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Read before findViews so the token is already set by the time the update row can be
        // tapped.
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        findViews();
        initViewData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void findViews() {
        version = findViewById(R.id.version_detail);
        inviteFriendLayout = findViewById(R.id.invite_friend_layout);
        // Each row is an included layout with its own item_title view, so the title is looked up
        // inside the row and not in the activity; the same id serves all four rows.
        TextView friendTitle = inviteFriendLayout.findViewById(R.id.item_title);
        friendTitle.setText("邀请好友");

        inviteFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "嗨，我正在使用亿迅。快来和我一起试试吧，下载地址：www.app-site.example");
                shareIntent.setType("text/plain");
                //设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });

        fccNetLayout = findViewById(R.id.fcc_net);
        TextView fccNetLayoutTitle = fccNetLayout.findViewById(R.id.item_title);
        fccNetLayoutTitle.setText("亿迅官网");
        fccNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen as the privacy row, but with a url extra; the privacy row
                // passes no extra.
                Intent yinSiIntent = new Intent(AboutActivity.this, YinSiActivity.class);
                yinSiIntent.putExtra("url", "www.app-site.example");
                startActivity(yinSiIntent);
            }
        });

        checkVersionLayout = findViewById(R.id.check_version);
        TextView checkVersionTitle = checkVersionLayout.findViewById(R.id.item_title);
        checkVersionTitle.setText("检测更新");
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();
            }
        });

        yinSiLayout = findViewById(R.id.yinsi);
        TextView yinSiTitle = yinSiLayout.findViewById(R.id.item_title);
        yinSiTitle.setText("隐私政策");
        yinSiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent yinSiIntent = new Intent(AboutActivity.this, YinSiActivity.class);
                startActivity(yinSiIntent);
            }
        });
    }

    /**
     * Asks the server for the newest Android version. The reply's result string holds that
     * version, which is split on dots and compared with the fixed 1.0.0 that initViewData also
     * shows.
     */
    private void checkVersion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "ANDROID");
        HttpClient.getInstance(this).getWithHeader(APIModel.CHECK_VERSION, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // body().string() reads the whole reply once; result is reused for the log after
                // the branches.
                String result = response.body().string();
                Gson gson = new Gson();
                AddBankCardBean bean = gson.fromJson(result, AddBankCardBean.class);

                // Error code 0 is success, 1100902 is an expired login, and any other code shows
                // the server's error text.
                if (bean.getErrorCode() == 0) {
                    //版本检测
                    String[] newVersion = bean.getResults().split("\\.");
                    // The same version as the V1.0.0 label set in initViewData; both need to
                    // change together.
                    String[] nowVersion = "1.0.0".split("\\.");

                    // Versions are compared part by part as numbers: "1.0.0" against a server
                    // result of "1.2.0" compares 0 < 2 at the second part and shows the
                    // new-version toast; "0.10.1" is older.
                    if (compareVersion(nowVersion, newVersion) < 0) {
                        // Both toasts are posted through the version view with a 100 ms delay,
                        // which puts them on the main thread.
                        version.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(AboutActivity.this, "检测到新版本");
                            }
                        }, 100);

                    } else {
                        version.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(AboutActivity.this, "当前已是最新版本");
                            }
                        }, 100);
                    }
                } else if (bean.getErrorCode() == 1100902) {
                    version.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons log out of the app and the IM SDK, clear every shared
                            // preference and close all collected activities; only confirm then
                            // opens the password login screen.
                            defaultTitleDialog = new DefaultTitleDialog(AboutActivity.this,
                                    "登录失效", "当前帐号登录已失效，是否重新登录？",
                                    "确认", "取消",
                                    new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            //重新登录
                                            MainActivity.logout(AboutActivity.this, false);
                                            AboutActivity.this.finish();
                                            // 云信登出
                                            NIMClient.getService(AuthService.class).logout();
                                            //清除sharePreference
                                            SharedPreferencesUtil.getInstance(AboutActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            PswLoginActivity.start(AboutActivity.this);
                                        }
                                    },
                                    new DefaultTitleDialog.CancelClick() {
                                        @Override
                                        public void onCancelClick() {
                                            MainActivity.logout(AboutActivity.this, false);
                                            AboutActivity.this.finish();
                                            // 云信登出
                                            NIMClient.getService(AuthService.class).logout();
                                            //清除sharePreference
                                            SharedPreferencesUtil.getInstance(AboutActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                        }
                                    });
                            // Once shown, the dialog's window is widened to the full screen width
                            // and centred.
                            defaultTitleDialog.show();
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            lp.gravity = Gravity.CENTER; // 居中显示
                            dialogWindow.setAttributes(lp);
                        }
                    }, 100);
                } else {
                    version.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(AboutActivity.this, bean.getErrorStr());
                        }
                    }, 100);
                }
                // Runs for every error code, after the branch has only queued its UI step.
                Log.d("版本检测", result);
            }

            @Override
            public void failed(IOException e) {
                // A network failure shows only the generic network error text, posted without
                // delay.
                version.post(() -> ToastHelper.showToast(AboutActivity.this, R.string.network_error));
            }
        });
    }

    /** Negative when now is older; a part counts as the digits it starts with (none: 0), a missing part as 0. */
    private static int compareVersion(String[] now, String[] latest) {
        // Loops to the longer array's length so a missing part counts as 0. For example, 1.0
        // against 1.0.1 compares 0 with 1 at the third part and returns a negative number.
        for (int i = 0; i < Math.max(now.length, latest.length); i++) {
            // The regex drops the first non-digit and everything after it, so "2beta" becomes "2"
            // and "rc1" becomes empty, which is read as 0.
            String a = i < now.length ? now[i].replaceAll("\\D.*", "") : "";
            String b = i < latest.length ? latest[i].replaceAll("\\D.*", "") : "";
            int diff = Integer.compare(a.isEmpty() ? 0 : Integer.parseInt(a), b.isEmpty() ? 0 : Integer.parseInt(b));
            if (diff != 0) {
                return diff;
            }
        }
        // Equal versions, or ones that differ only by trailing zero parts such as 1.0 and 1.0.0,
        // return 0, which leads to the up-to-date toast.
        return 0;
    }

    private void initViewData() {
        // Must match the 1.0.0 compared in checkVersion.
        version.setText("V1.0.0");
    }
}
