/*
 * Shows the members of a NIM team whose accounts appear in a JSON list from the intent, lets the
 * user tick some of them, and posts the ticked accounts with the team id to the DELETE_BLACK
 * endpoint. onCreate reads the intent and token and wires the back and confirm buttons, then
 * builds the views, starts the member query and hooks up the letter sidebar, in that order.
 * teamMembers and selectAxCodes are shared with RedPacketBlackAdapter: the member query fills the
 * first, item clicks toggle the second, and the search box swaps the adapter's data between
 * teamMembers and filtered copies of it. The sidebar and the list scroll follow each other through
 * the first letter of each display name.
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
import android.widget.FrameLayout;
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

public class RemoveRedPacketBlackActivity extends UI {

    private RecyclerView recyclerView;
    private EditText etSearch;

    private RedPacketBlackAdapter redPacketBlackAdapter;
    private TextView noMember;

    /**
     * Team members whose accounts are in hadInMember; the adapter is built on this same list
     * object, and every search result is a filtered copy of it.
     */
    private List<TeamMember> teamMembers =new ArrayList<>();
    /**
     * Accounts ticked in the list; item clicks toggle them, the adapter reads them for its check
     * marks, and confirm sends them as axCodes.
     */
    private List<String> selectAxCodes =new ArrayList<>();//已选成员
    /**
     * Null when the intent extra is missing or holds JSON null, in which case the member query
     * lists no one.
     */
    private List<String> hadInMember;//黑名单中的成员

    private String teamId;

    private DefaultTitleDialog defaultTitleDialog;
    /**
     * Read once in onCreate and sent as the header of the confirm request.
     */
    private String access_token;
    private SideBarLayout sidebar;
    /**
     * Last RecyclerView scroll state, or -1 while no scroll is under way; onScrolled updates the
     * sidebar only when it is not -1.
     */
    private int mScrollState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_add_red_packet_black);
        Intent intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        String hadIn = intent.getStringExtra("hadInMember");
        Gson gson = new Gson();
         // hadInMember holds the accounts passed in by the caller. It decides which members are
         // listed; the selection starts empty.
         hadInMember = gson.fromJson(hadIn, new TypeToken<List<String>>() {}.getType());
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing, since the search box may still hold
                // focus.
                showKeyboard(false);
                RemoveRedPacketBlackActivity.this.finish();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while no member is ticked; the toast asks the user to choose
                // first.
                if (selectAxCodes==null || selectAxCodes.size()==0){
                    ToastHelper.showToast(RemoveRedPacketBlackActivity.this,"请先选择要移除的成员");
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                // The whole account list goes in one request, together with the team id as roomId.
                params.put("axCodes",selectAxCodes);
                params.put("roomId",teamId);
                // The reply body is parsed only for its error code and message: 0 means success,
                // 1100902 an expired login, and any other code is shown as a toast with the
                // server's text.
                HttpClient.getInstance(RemoveRedPacketBlackActivity.this).postWithHeader(APIModel.DELETE_BLACK,params, access_token ,new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        // The body stream can be read only once, so it is kept in a string before
                        // parsing.
                        String body = response.body().string();
                        Gson gson = new Gson();
                        InitPayPasswordBean initPayPasswordBean = gson.fromJson(body, InitPayPasswordBean.class);
                        if (initPayPasswordBean.getErrorCode() == 0 ){
                            // The result is posted to the main looper, so the toast, the
                            // dialog and finish() run on the UI thread whatever thread the
                            // callback arrives on.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(RemoveRedPacketBlackActivity.this,"移除成功");
                                    showKeyboard(false);
                                    RemoveRedPacketBlackActivity.this.finish();
                                }
                            },100);
                        }else if (initPayPasswordBean.getErrorCode() == 1100902){
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Confirm and cancel both log out of the app and of NIM, clear
                                    // the stored preferences and finish every activity; only
                                    // confirm then opens the password login screen.
                                    defaultTitleDialog = new DefaultTitleDialog(RemoveRedPacketBlackActivity.this,"登录失效","当前帐号登录已失效，是否重新登录？", "确认", "取消",
                                            new DefaultTitleDialog.ConfirmClick() {
                                                @Override
                                                public void confirmClick() {
                                                    MainActivity.logout(RemoveRedPacketBlackActivity.this, false);
                                                    RemoveRedPacketBlackActivity.this.finish();
                                                    NIMClient.getService(AuthService.class).logout();
                                                    SharedPreferencesUtil.getInstance(RemoveRedPacketBlackActivity.this).clear();
                                                    defaultTitleDialog.dismiss();
                                                    ActivityCollectorUtil.finishAllActivity();
                                                    PswLoginActivity.start(RemoveRedPacketBlackActivity.this);
                                                }
                                            }, new DefaultTitleDialog.CancelClick() {
                                        @Override
                                        public void onCancelClick() {
                                            MainActivity.logout(RemoveRedPacketBlackActivity.this, false);
                                            RemoveRedPacketBlackActivity.this.finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil.getInstance(RemoveRedPacketBlackActivity.this).clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();

                                        }
                                    });
                                    defaultTitleDialog.show();
                                    // The window attributes are set after show(), so the dialog
                                    // spans the screen width and sits centred.
                                    Window dialogWindow = defaultTitleDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;//设置宽度
                                    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;//设置高度
                                    lp.gravity = Gravity.CENTER;
                                    dialogWindow.setAttributes(lp);

                                }
                            },100);

                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(RemoveRedPacketBlackActivity.this,initPayPasswordBean.getErrorStr());
                                }
                            },100);
                        }
                    }

                    @Override
                    public void failed(IOException e) {

                    }
                });
            }
        });
        // initView must run first, because connectData and the member callback use the sidebar,
        // the empty-state text and the adapter it creates.
        initView();
        loadData();
        connectData();
    }

    private void loadData() {
        // Receives the async result of the team member query and keeps only the members named in
        // hadInMember.
        RequestCallbackWrapper<List<TeamMember>> callback = new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> members, Throwable exception) {
                handleMemberList(code,members,exception);
            }

            public void handleMemberList(int code, List<TeamMember> members, Throwable exception) {
                // On any code other than 200 a network error toast is shown and the list stays
                // empty.
                if (code != 200) {
                    ToastHelper.showToast(RemoveRedPacketBlackActivity.this, getString(R.string.network_error));
                    return;
                }
                // The match keeps team order, not hadInMember order: members [a, b, c] with
                // hadInMember [c, a] gives teamMembers [a, c]. An account listed twice in
                // hadInMember adds its member twice.
                for (int i=0;i<members.size();i++){
                    if (hadInMember!=null&&hadInMember.size()!=0){
                        for (int j=0;j<hadInMember.size();j++){
                            if (members.get(i).getAccount().equals(hadInMember.get(j))){
                                teamMembers.add(members.get(i));
                            }
                        }
                    }
                    // This removal only changes the queried list, after the match above has run
                    // for that member; i-- keeps the next member from being skipped once the list
                    // shifts down.
                    if (members.get(i).getType()== TeamMemberType.Owner){
                        members.remove(i);
                        i--;
                    }
                }
                // The empty-state text is shown when nothing matched; no shown code hides it
                // again.
                if (teamMembers==null||teamMembers.size()==0){
                    noMember.setVisibility(View.VISIBLE);
                }
                // teamMembers is the same list the adapter was built on, so this mainly triggers a
                // redraw with the filled data.
                redPacketBlackAdapter.setNewData(teamMembers);
                redPacketBlackAdapter.notifyDataSetChanged();

            }

        };
        // The query runs asynchronously, so the list stays empty until the callback above fires.
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(callback);
    }

    private void initView() {
        etSearch = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recyclerView);
        noMember = findViewById(R.id.no_member);
        noMember.setText("暂无可移除人员");
        sidebar = findViewById(R.id.sidebar);
        // The adapter gets the shared lists themselves, so later changes to them are seen after
        // notifyDataSetChanged.
        redPacketBlackAdapter = new RedPacketBlackAdapter(teamMembers,selectAxCodes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(redPacketBlackAdapter);
        redPacketBlackAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // position indexes the adapter's current data, which may be a search result, so
                // the account is looked up there and not in teamMembers.
                TeamMember teamMember = (TeamMember) redPacketBlackAdapter.getData().get(position);
                String axCode = teamMember.getAccount();
                // Each tap toggles the account: tapping an account once adds it, and tapping it
                // again removes it.
                if (selectAxCodes.contains(axCode)){
                    selectAxCodes.remove(axCode);
                }else {
                    selectAxCodes.add(axCode);
                }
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

                // Typing does nothing until the member query has filled the list.
                if (teamMembers==null || teamMembers.size()<=0){
                    return;
                }
                String key=s.toString();
                Log.i("test","------------key="+key);
                // For a non-empty key the sidebar jumps to the first letter of the first match, if
                // any, and the list shows only the matches.
                if (!key.equals("")){

                    if (matcherSearch(key, teamMembers).size()>0){
                        String displayName = TeamHelper.getTeamMemberDisplayName(matcherSearch(key, teamMembers).get(0).getTid(),matcherSearch(key, teamMembers).get(0).getAccount());
                        sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(displayName));
                    }
                    redPacketBlackAdapter.setNewData(matcherSearch(key,teamMembers));
                    redPacketBlackAdapter.notifyDataSetChanged();
                }else {
                    // An empty key quotes to a pattern that matches every name, so matcherSearch
                    // returns all members and get(0) exists because the list is non-empty here;
                    // the full list is then shown again.
                    String displayName = TeamHelper.getTeamMemberDisplayName(matcherSearch(key, teamMembers).get(0).getTid(),matcherSearch(key, teamMembers).get(0).getAccount());
                    sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(displayName));
                    redPacketBlackAdapter.setNewData(teamMembers);
                    redPacketBlackAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Returns the members of data whose display name matches key as literal text, ignoring case,
     * in its first-letter form, full pinyin, pinyin initials or the name itself. Display names are
     * read from teamMembers by index, and every caller passes teamMembers as data, so both refer
     * to the same list.
     */
    public List<TeamMember> matcherSearch(String key, List<TeamMember> data){
        ArrayList<TeamMember> filterDateList = new ArrayList<>();
        // 忽略大小写 CASE_INSENSITIVE
        //过滤特殊字符
        key = Pattern.quote(key);
        Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
        for (int i = 0; i<data.size(); i++)
        {
            String nick = TeamHelper.getTeamMemberDisplayName(teamMembers.get(i).getTid(),teamMembers.get(i).getAccount());
            Matcher matcherAlpha = pattern.matcher(PinYinStringHelper.getAlpha(nick));
            Matcher matcherLetter = pattern.matcher(PinYinStringHelper.getPingYin(nick));
            Matcher matcherHeadChar = pattern.matcher(PinYinStringHelper.getPinYinHeadChar(nick));
            Matcher matcherChinese = pattern.matcher(nick);
            // A member is added once, however many of the four forms match.
            if (matcherAlpha.find() || matcherLetter.find() || matcherChinese.find()|| matcherHeadChar.find())
            {
                // 过滤出符合要求的数据
                filterDateList.add(data.get(i));
            }
        }
        return filterDateList;
    }
    private void connectData() {
        // A letter touched on the sidebar scrolls to the first shown member whose display name
        // starts with that letter; when no member has it, nothing scrolls.
        sidebar.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener() {
            @Override
            public void onSideBarScrollUpdateItem(String word) {
                // The adapter's current data is searched, not teamMembers, so the index is a valid
                // list position while a search is shown.
                List<TeamMember> shown = redPacketBlackAdapter.getData();
                for (int i = 0; i< shown.size(); i++)
                {
                    String displayTeamMemberName = TeamHelper.getTeamMemberDisplayName(shown.get(i).getTid(),shown.get(i).getAccount());
                    if ((PinYinStringHelper.getAlpha(displayTeamMemberName)).equals(word))
                    {
                        //跳转
                        recyclerView.smoothScrollToPosition(i);
                        //找到第一个就停止查找
                        break;
                    }
                }
            }

        });
        // Scrolling the list updates the sidebar letter to that of the first visible member.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollState = newState;

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll callbacks that arrive without a state change first, such as those after a
                // layout pass, are ignored.
                if (mScrollState != -1) {
                    int currentPosition = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // The activity sets a LinearLayoutManager; with any other manager the position
                    // stays 0.
                    if (layoutManager instanceof LinearLayoutManager) {
                        currentPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }
                    // No row is visible (-1) while a search matches no one.
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        String displayTeamMemberName = TeamHelper.getTeamMemberDisplayName(redPacketBlackAdapter.getData().get(currentPosition).getTid(),redPacketBlackAdapter.getData().get(currentPosition).getAccount());
                        sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(displayTeamMemberName));
                    }

                    // The state is reset once scrolling stops, so callbacks after that leave the
                    // sidebar as it is until the next scroll.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1;
                    }
                }
            }
        });
    }
}
