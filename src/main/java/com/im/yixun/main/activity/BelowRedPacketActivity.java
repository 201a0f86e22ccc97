/*
 * Lets the user pick one member of a team from a searchable, letter-indexed list and hands that
 * member back to the calling screen. onCreate reads the team id, starts an asynchronous member
 * query and then wires the views. The query callback drops owner-type members, sorts the rest,
 * builds the adapter and posts the same list to the handler, which keeps it in teamMembers for
 * searching. Typing filters that list through matcherSearch, touching the side bar scrolls the
 * list to a letter, and scrolling moves the side bar's letter. Tapping a row returns the member
 * under "belowMember" and closes the screen.
 */
package com.im.yixun.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.im.yixun.R;
import com.im.yixun.main.adapter.SortAdapter;
import com.im.yixun.utils.PinYinStringHelper;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.SideBarLayout;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BelowRedPacketActivity extends UI {
    private Intent intent;
    private List<TeamMember> teamMembers = new ArrayList<>();
    private SortAdapter sortAdapter;
    private RecyclerView recyclerView;
    private String teamId;
    private SideBarLayout sidebar;
    private EditText search;
    /**
     * Runs on the main thread; a message with what 0 replaces teamMembers. Until the query
     * callback sends that message the list is empty, so text typed before then is ignored by the
     * search watcher.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                teamMembers = (List<TeamMember>) msg.obj;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_below_red_packet);
        intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        // The query is asynchronous, so initView and connectData run before its callback;
        // sortAdapter only exists once that callback has run.
        getTeamMember();

        initView();
        connectData();
    }

    private void initView() {
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        sidebar = findViewById(R.id.sidebar);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With nothing loaded there is nothing to filter, and the empty-key branch below
                // reads element 0, which needs at least one member.
                if (teamMembers == null || teamMembers.size() <= 0) {
                    return;
                }
                String key = s.toString();
                Log.i("test", "------------key=" + key);
                // A non-empty key shows only the matches and moves the side bar to the first
                // match's letter; clearing the key restores the full list and the first member's
                // letter.
                if (!key.equals("")) {
                    if (matcherSearch(key, teamMembers).size() > 0) {
                        sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(matcherSearch(key, teamMembers).get(0).getTid(), matcherSearch(key, teamMembers).get(0).getAccount())));
                    }
                    sortAdapter.setNewData(matcherSearch(key, teamMembers));
                    sortAdapter.notifyDataSetChanged();
                } else {
                    sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(teamMembers.get(0).getTid(), teamMembers.get(0).getAccount())));
                    sortAdapter.setNewData(teamMembers);
                    sortAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns, in the order of dataList, every member whose display name contains key, ignoring
     * case, in any of four forms: the getAlpha value, the getPingYin value, the getPinYinHeadChar
     * value or the raw name. Pattern.quote makes key literal, so "a.b" matches the text "a.b" but
     * not "axb". An empty dataList gives an empty list.
     */
    public List<TeamMember> matcherSearch(String key, List<TeamMember> dataList) {
        List<TeamMember> mSearchList = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < dataList.size(); i++) {

            Matcher nameNikeStr = pattern.matcher(PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(dataList.get(i).getTid(), dataList.get(i).getAccount())));
            Matcher nameNikePin = pattern.matcher(PinYinStringHelper.getPingYin(TeamHelper.getTeamMemberDisplayName(dataList.get(i).getTid(), dataList.get(i).getAccount())));
            Matcher nameNikeZi = pattern.matcher(PinYinStringHelper.getPinYinHeadChar(TeamHelper.getTeamMemberDisplayName(dataList.get(i).getTid(), dataList.get(i).getAccount())));
            Matcher nameCH = pattern.matcher(TeamHelper.getTeamMemberDisplayName(dataList.get(i).getTid(), dataList.get(i).getAccount()));
            // One matching form is enough and the member is added only once; the || stops at the
            // first matcher that finds the key.
            if (nameNikeStr.find() || nameNikePin.find() || nameCH.find() || nameNikeZi.find()) {
                mSearchList.add(dataList.get(i));
            }
        }
        return mSearchList;
    }

    private void getTeamMember() {
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        // Any code other than 200 shows a network error and closes the screen, so
                        // no adapter is built.
                        if (code != 200) {
                            ToastHelper.showToast(BelowRedPacketActivity.this, getString(R.string.network_error));
                            finish();
                            return;
                        }
                        for (int i = 0; i < members.size(); i++) {
                            // Owner-type members are removed so they are never offered for
                            // selection.
                            if (members.get(i).getType() == TeamMemberType.Owner) {
                                members.remove(i);
                            }
                        }
                        Collections.sort(members, new SortComparator());
                        // The handler and the adapter get the same list object, so search and
                        // display start from the same sorted members.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = members;
                        handler.sendMessage(message);
                        sortAdapter = new SortAdapter(members, BelowRedPacketActivity.this, teamId);
                        recyclerView.setLayoutManager(new LinearLayoutManager(BelowRedPacketActivity.this));
                        recyclerView.setAdapter(sortAdapter);
                        recyclerView.setNestedScrollingEnabled(false);
                        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Reads the adapter's current data, so position refers to the
                                // filtered list while a search is active; the TeamMember is stored
                                // as a Serializable and returned with RESULT_OK.
                                bundle.putSerializable("belowMember", sortAdapter.getData().get(position));
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
    }

    private void connectData() {
        // nick is the letter touched on the side bar; the list scrolls to the first shown member
        // whose getAlpha value equals it, and if none does, nothing moves.
        sidebar.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener() {
            @Override
            public void onSideBarScrollUpdateItem(String nick) {
                List<TeamMember> shown = sortAdapter.getData();
                for (int i = 0; i < shown.size(); i++) {
                    if (PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(shown.get(i).getTid(), shown.get(i).getAccount())).equals(nick)) {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });
        // Tracks the scroll state so the side bar letter follows the list only while a scroll is
        // under way.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // -1 means no scroll has started, so onScrolled calls that come from a layout pass
                // rather than a scroll leave the side bar alone.
                if (mScrollState == -1) {
                    return;
                }
                int firstPosition = 0;
                final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // The first visible row decides which letter the side bar shows; any other
                    // layout manager leaves firstPosition at 0.
                    firstPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                }
                // No row is visible (-1) while a search matches no one.
                if (firstPosition != RecyclerView.NO_POSITION) {
                    sidebar.OnItemScrollUpdateText(PinYinStringHelper.getAlpha(TeamHelper.getTeamMemberDisplayName(sortAdapter.getData().get(firstPosition).getTid(), sortAdapter.getData().get(firstPosition).getAccount())));
                }
                // 当停止滑动时间，复位滚动状态
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Back to -1 after the scroll settles, so later layout-only onScrolled calls
                    // are skipped until the next scroll begins.
                    mScrollState = -1;
                }
            }
        });
    }

    /**
     * Starts at -1 so nothing updates the side bar before the first scroll.
     */
    private int mScrollState = -1;
}
