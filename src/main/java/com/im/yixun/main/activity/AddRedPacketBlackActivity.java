/*
 * Lets the user pick members of one team and post their accounts, together with the team id, to
 * the server's ADD_BLACK call. onCreate reads the team id and a JSON list of accounts already on
 * that list from the intent. It then builds the views, loads team members from the IM SDK and
 * links the side letter bar to the list. The order matters, because loadData fills the adapter
 * that initView creates. The shown members exclude the team owner and anyone already listed, and
 * tapping a row toggles its account in selectAxCodes. A search box filters members by name,
 * pinyin, pinyin initials or first letter, and the side bar and scroll position follow the first
 * letter of the top visible name.
 */
package com.im.yixun.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.yixun.R;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.adapter.RedPacketBlackAdapter;
import com.im.yixun.utils.PinYinStringHelper;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.SideBarLayout;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class AddRedPacketBlackActivity extends UI {
    private EditText etSearch;
    private SideBarLayout sidebar;
    private RecyclerView recyclerView;
    private TextView noMember;
    /**
     * Starts empty and is replaced by the filtered SDK list once loading finishes; search always
     * filters this list, and the adapter shows either it or a filtered copy.
     */
    private List<TeamMember> teamMembers = new ArrayList<>();
    /**
     * Holds the accounts picked in this visit, toggled by row taps; an account is never added
     * twice, because a second tap removes it.
     */
    private List<String> selectAxCodes = new ArrayList<>();
    private List<String> hadInMember;//已在黑名单中的成员
    private RedPacketBlackAdapter redPacketBlackAdapter;
    private DefaultTitleDialog defaultTitleDialog;
    /**
     * -1 means no scroll gesture is under way. onScrolled ignores moves until a scroll state
     * arrives and returns to -1 at rest, so onScrolled calls without a state change leave the side
     * bar alone.
     */
    private int mScrollState = -1;
    private String teamId;//群id
    private String access_token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_add_red_packet_black);

        Intent intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        String member = intent.getStringExtra("hadInMember");
        // Gson returns null when the "hadInMember" extra is absent; loadData allows for a null list.
        hadInMember = new Gson().fromJson(member, new TypeToken<List<String>>() {
        }.getType());

        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before leaving, since the search box may still hold
                // focus.
                showKeyboard(false);
                finish();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectAxCodes holds only the new picks; the adapter marks that same list and
                // confirm posts it.
                if (selectAxCodes == null || selectAxCodes.size() == 0) {
                    ToastHelper.showToast(AddRedPacketBlackActivity.this, "请先选择要添加的成员");
                    return;
                }

                // The values are Object because the body mixes the account list with the team id
                // string.
                HashMap<String, Object> map = new HashMap<>();
                map.put("axCodes", selectAxCodes);
                map.put("roomId", teamId);
                HttpClient.getInstance(AddRedPacketBlackActivity.this)
                        .postWithHeader(APIModel.ADD_BLACK, map, access_token, new HttpClient.MyCallback() {
                            @Override
                            public void success(Response response) throws IOException {
                                String result = response.body().string();
                                InitPayPasswordBean bean = new Gson().fromJson(result, InitPayPasswordBean.class);
                                // A 0 code toasts and closes the screen, 1100902 offers re-login,
                                // and any other code shows the server's text. Each step is posted
                                // to the main looper with a 100 ms delay.
                                if (bean.getErrorCode() == 0) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showToast(AddRedPacketBlackActivity.this, "添加成功");
                                            showKeyboard(false);
                                            finish();
                                        }
                                    },100);
                                } else if (bean.getErrorCode() == 1100902) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both buttons end the session the same way; only
                                            // confirm goes on to the password login screen.
                                            defaultTitleDialog = new DefaultTitleDialog(AddRedPacketBlackActivity.this,
                                                    "登录失效", "当前帐号登录已失效，是否重新登录？",
                                                    "确认", "取消",
                                                    new DefaultTitleDialog.ConfirmClick() {
                                                        @Override
                                                        public void confirmClick() {
                                                            //重新登录
                                                            MainActivity.logout(AddRedPacketBlackActivity.this, false);
                                                            AddRedPacketBlackActivity.this.finish();
                                                            // 云信登出
                                                            NIMClient.getService(AuthService.class).logout();
                                                            //清除sharePreference
                                                            SharedPreferencesUtil.getInstance(AddRedPacketBlackActivity.this).clear();
                                                            defaultTitleDialog.dismiss();
                                                            ActivityCollectorUtil.finishAllActivity();
                                                            PswLoginActivity.start(AddRedPacketBlackActivity.this);
                                                        }
                                                    },
                                                    new DefaultTitleDialog.CancelClick() {
                                                        @Override
                                                        public void onCancelClick() {
                                                            MainActivity.logout(AddRedPacketBlackActivity.this, false);
                                                            AddRedPacketBlackActivity.this.finish();
                                                            // 云信登出
                                                            NIMClient.getService(AuthService.class).logout();
                                                            //清除sharePreference
                                                            SharedPreferencesUtil.getInstance(AddRedPacketBlackActivity.this).clear();
                                                            defaultTitleDialog.dismiss();
                                                            ActivityCollectorUtil.finishAllActivity();
                                                        }
                                                    });
                                            defaultTitleDialog.show();
                                            Window dialogWindow = defaultTitleDialog.getWindow();
                                            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                                            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                                            lp.gravity = Gravity.CENTER; // 居中显示
                                            dialogWindow.setAttributes(lp);
                                        }
                                    },100);
                                } else {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showToast(AddRedPacketBlackActivity.this, bean.getErrorStr());
                                        }
                                    },100);
                                }
                            }

                            // A network failure gives no feedback, and the screen stays open with
                            // the picks intact.
                            @Override
                            public void failed(IOException e) {
                            }
                        });
            }
        });

        // initView must run first, since it creates the adapter and the noMember view used by
        // loadData's callback and the side bar that connectData wires.
        initView();
        loadData();
        connectData();
    }

    /**
     * 加载群成员
     */
    private void loadData() {
        // Asks the IM SDK for the team's members; the result is handed to onMemberListLoaded,
        // which filters and publishes the list.
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> teamMembers, Throwable throwable) {
                onMemberListLoaded(code, teamMembers, throwable);
            }

            public void onMemberListLoaded(int code, List<TeamMember> data, Throwable exception) {
                // Any code other than 200 shows the network error and leaves the list empty.
                if (code != 200) {
                    ToastHelper.showToast(AddRedPacketBlackActivity.this, getString(R.string.network_error));
                    return;
                }
                // 去掉已在黑名单中的成员和群主
                for (int i = 0; i < data.size(); i++) {
                    boolean removed = false;
                    if (hadInMember != null && hadInMember.size() != 0) {
                        for (int j = 0; j < hadInMember.size(); j++) {
                            if (data.get(i).getAccount().equals(hadInMember.get(j))) {
                                data.remove(i);
                                removed = true;
                                break;
                            }
                        }
                    }
                    // Removing at i shifts the next member into slot i, so i steps back before
                    // continuing. With data [A, B, C] and B already listed, B is removed at i=1, C
                    // moves to index 1, and i-- makes the next pass check C. A removed member
                    // skips the owner check.
                    if (removed) {
                        i--;
                        continue;
                    }
                    // The owner is dropped here as well, so the owner can never be picked.
                    if (data.get(i).getType() == TeamMemberType.Owner) {
                        data.remove(i);
                        i--;
                    }
                }
                // The field now points at the SDK's filtered list itself, which search and row
                // taps later read.
                teamMembers = data;
                // noMember is only ever made visible here; this runs once per screen.
                if (teamMembers == null || teamMembers.size() == 0) {
                    noMember.setVisibility(View.VISIBLE);
                }
                redPacketBlackAdapter.setNewData(teamMembers);
                redPacketBlackAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initView() {
        etSearch = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recyclerView);
        noMember = findViewById(R.id.no_member);
        sidebar = findViewById(R.id.sidebar);
        // The adapter starts on the empty field list and the shared pick list; the real members
        // arrive through setNewData once loading finishes.
        redPacketBlackAdapter = new RedPacketBlackAdapter(teamMembers, selectAxCodes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(redPacketBlackAdapter);

        redPacketBlackAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Reads from the adapter's current data, so the position is correct whether the
                // full list or a search result is shown.
                String account = redPacketBlackAdapter.getData().get(position).getAccount();
                if (selectAxCodes.contains(account)) {
                    selectAxCodes.remove(account);
                } else {
                    selectAxCodes.add(account);
                }
                // Hands over the same list again, and the full redraw updates the pick mark on
                // every row.
                redPacketBlackAdapter.setSelectAxCode(selectAxCodes);
                redPacketBlackAdapter.notifyDataSetChanged();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Until members have loaded, or when none are left, typing changes nothing.
                if (teamMembers != null && teamMembers.size() > 0) {
                    String key = s.toString();
                    Log.i("test", "------------key=" + key);
                    // A non-empty key shows the matches and moves the side bar to the first
                    // match's letter. With no matches, the adapter gets an empty list and the bar
                    // keeps its letter.
                    if (!key.equals("")) {
                        if (matcherSearch(key, teamMembers).size() > 0) {
                            String user = TeamHelper.getTeamMemberDisplayName(matcherSearch(key, teamMembers).get(0).getTid(), matcherSearch(key, teamMembers).get(0).getAccount());
                            sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(user));
                        }
                        redPacketBlackAdapter.setNewData(matcherSearch(key, teamMembers));
                        redPacketBlackAdapter.notifyDataSetChanged();
                    } else {
                        // An empty key, after the box is cleared, restores the full list.
                        // matcherSearch with an empty key matches every member, so get(0) is the
                        // first member and the bar moves to its letter.
                        String user = TeamHelper.getTeamMemberDisplayName(matcherSearch(key, teamMembers).get(0).getTid(), matcherSearch(key, teamMembers).get(0).getAccount());
                        sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(user));
                        redPacketBlackAdapter.setNewData(teamMembers);
                        redPacketBlackAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //模糊查找
    public List<TeamMember> matcherSearch(String key, List<TeamMember> teamMembers) {

        // Builds a new list of members whose display name, its pinyin, its pinyin initials or its
        // first letter contains key, ignoring case. Pattern.quote makes characters such as '.' or
        // '(' literal, so a key of "a." matches only that text and not any character.
        List<TeamMember> filterDateList = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < teamMembers.size(); i++) {
            // The name is read from the field list at index i, while the match is added from the
            // parameter list; the callers here pass the field itself, so both refer to the same
            // member.
            String name = TeamHelper.getTeamMemberDisplayName(this.teamMembers.get(i).getTid(), this.teamMembers.get(i).getAccount());
            Matcher alphaMatcher = pattern.matcher(PinYinStringHelper.getAlpha(name));
            Matcher pinyinMatcher = pattern.matcher(PinYinStringHelper.getPingYin(name));
            Matcher headCharMatcher = pattern.matcher(PinYinStringHelper.getPinYinHeadChar(name));
            Matcher nameMatcher = pattern.matcher(name);
            if (alphaMatcher.find() || pinyinMatcher.find() || nameMatcher.find() || headCharMatcher.find()) {
                filterDateList.add(teamMembers.get(i));
            }
        }
        return filterDateList;
    }

    private void connectData() {
        //上下滑动联动
        sidebar.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener() {
            @Override
            public void onSideBarScrollUpdateItem(String item) {
                // Indexes come from the list the adapter shows (a search result while searching).
                List<TeamMember> shown = redPacketBlackAdapter.getData();
                // Scrolls to the first shown member whose first letter equals the tapped letter;
                // if there is none, the list does not move.
                for (int i = 0; i < shown.size(); i++) {
                    if (PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(shown.get(i).getTid(), shown.get(i).getAccount())).equals(item)) {
                        recyclerView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the gesture state so that onScrolled knows the move came from a scroll.
                mScrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = 0;
                // Updates only during a scroll; position stays 0 if the layout manager is not
                // linear.
                if (mScrollState != -1) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }
                    // No row is visible (-1) while a search matches no one.
                    if (position != RecyclerView.NO_POSITION) {
                        // Shows the first letter of the top visible member's name in the side bar.
                        String item = TeamHelper.getTeamMemberDisplayName(redPacketBlackAdapter.getData().get(position).getTid(), redPacketBlackAdapter.getData().get(position).getAccount());
                        sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(item));
                    }
                    // Returns to -1 at rest, so later onScrolled calls without a new scroll state
                    // are ignored.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1;
                    }
                }
            }
        });
    }
}
