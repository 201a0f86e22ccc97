/*
 * Shows how many members of a team are on a server-side blacklist and opens screens that add or
 * remove them. loadDatas first asks the IM SDK for the team's member list, then requests the
 * blacklist for that team over HTTP with the stored access token. A successful reply fills
 * blackMembers with each entry's axCode and shows the count as "blacklisted/members". The add and
 * remove screens receive the team id and blackMembers as JSON, and onResume reloads after the
 * first time so changes made there show on return.
 */
package com.im.yixun.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketBlackBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class BlackListManagerActivity extends UI {
    private RelativeLayout addMember;
    private RelativeLayout removeMember;
    private String teamId;
    private TextView blackListSize;
    private String access_token;
    private DefaultTitleDialog defaultTitleDialog;
    /**
     * Entries from the last successful blacklist reply; a null list from the server is replaced
     * with an empty one.
     */
    private List<RedPacketBlackBean.ResultsDTO> results = new ArrayList<>();
    /**
     * axCode of every blacklisted entry, passed to the add and remove screens as "hadInMember";
     * rebuilt on each load.
     */
    private List<String> blackMembers = new ArrayList<>();
    /**
     * Skips a reload in the first onResume, since onCreate has already called loadDatas.
     */
    private boolean firstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_black_list_manage);
        teamId = getIntent().getStringExtra("teamId");
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Read once here and sent as a header on every blacklist request, including the reloads
        // from onResume.
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        initView();
        loadDatas();
    }

    private void loadDatas() {
        // A fresh list on every load stops a reload from appending to the codes of the previous
        // one; it is filled later, inside the posted Runnable.
        blackMembers = new ArrayList<>();
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> members, Throwable exception) {
                // On a failed member query a toast is shown, the screen stays open and the
                // blacklist is not requested.
                if (code != 200) {
                    ToastHelper.showToast(BlackListManagerActivity.this, getString(R.string.network_error));
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("roomId", teamId);
                HttpClient.getInstance(BlackListManagerActivity.this).getWithHeader(APIModel.BLACK_LIST, params, access_token, new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        // An OkHttp body can be read only once, so the text is kept in a variable
                        // for logging and Gson parsing.
                        String string = response.body().string();
                        Log.d("黑名单列表", string);
                        RedPacketBlackBean redPacketBlackBean = new Gson().fromJson(string, RedPacketBlackBean.class);
                        // Error code 0 means success.
                        if (redPacketBlackBean.getErrorCode() == 0) {
                            // Posting to the main looper runs the update on the UI thread that owns
                            // blackListSize.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    results = redPacketBlackBean.getResults();
                                    if (results == null) {
                                        results = new ArrayList<>();
                                    }
                                    for (int i = 0; i < results.size(); i++) {
                                        blackMembers.add(results.get(i).getAxCode());
                                    }
                                    // The divisor is every member the SDK returned; for example, 3
                                    // entries in a 20-member team show "3/20".
                                    blackListSize.setText(results.size() + "/" + members.size());
                                }
                            }, 100);
                        } else if (redPacketBlackBean.getErrorCode() == 1100902) {
                            // Error code 1100902 shows a re-login dialog. Both buttons log out of
                            // the app and the IM SDK, clear the shared preferences and finish all
                            // activities; only confirm then opens the password login screen.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    defaultTitleDialog = new DefaultTitleDialog(
                                            BlackListManagerActivity.this,
                                            "登录失效",
                                            "当前帐号登录已失效，是否重新登录？",
                                            "确认",
                                            "取消",
                                            new DefaultTitleDialog.ConfirmClick() {
                                                @Override
                                                public void confirmClick() {
                                                    MainActivity.logout(BlackListManagerActivity.this, false);
                                                    finish();
                                                    NIMClient.getService(AuthService.class).logout();
                                                    SharedPreferencesUtil.getInstance(BlackListManagerActivity.this).clear();
                                                    defaultTitleDialog.dismiss();
                                                    ActivityCollectorUtil.finishAllActivity();
                                                    PswLoginActivity.start(BlackListManagerActivity.this);
                                                }
                                            }, new DefaultTitleDialog.CancelClick() {
                                        @Override
                                        public void onCancelClick() {
                                            MainActivity.logout(BlackListManagerActivity.this, false);
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(BlackListManagerActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                        }
                                    });
                                    defaultTitleDialog.show();
                                    Window dialogWindow = defaultTitleDialog.getWindow();
                                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                                    // Stretches the dialog window to full width, wraps its height
                                    // and centres it.
                                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    layoutParams.gravity = Gravity.CENTER;
                                    dialogWindow.setAttributes(layoutParams);
                                }
                            }, 100);
                        } else {
                            // Any other error code shows the server's error text.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(BlackListManagerActivity.this, redPacketBlackBean.getErrorStr());
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void failed(IOException e) {
                    }
                });
            }
        });
    }

    private void initView() {
        addMember = findViewById(R.id.add_member);
        removeMember = findViewById(R.id.remove_member);
        blackListSize = findViewById(R.id.black_list_size);
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlackListManagerActivity.this, AddRedPacketBlackActivity.class);
                intent.putExtra("teamId", teamId);
                // blackMembers goes as a JSON array of strings; a tap before the first load
                // finishes sends an empty array.
                intent.putExtra("hadInMember", new Gson().toJson(blackMembers));
                startActivity(intent);
            }
        });
        removeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlackListManagerActivity.this, RemoveRedPacketBlackActivity.class);
                intent.putExtra("teamId", teamId);
                intent.putExtra("hadInMember", new Gson().toJson(blackMembers));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, which has already loaded; every later
        // resume, such as returning from the add or remove screen, reloads.
        if (firstIn) {
            firstIn = false;
        } else {
            loadDatas();
        }
    }
}
