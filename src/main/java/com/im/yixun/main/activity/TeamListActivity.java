/*
 * Lists the signed-in user's teams of one type as ContactRowAdapter rows, each showing the team
 * name and member count. onCreate maps the intent's item-type extra to Advanced or Normal once.
 * onResume queries the team list on every visit, so joins or exits made elsewhere show on return.
 * Each listed team is also written into TeamDataCache, and its row opens the team session.
 */
package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.main.adapter.ContactRowAdapter;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的群组": the groups of the kind asked for (131074, the kit's advanced-team item type, lists
 * the advanced teams; any other value the normal ones); a row opens the group chat.
 */
public class TeamListActivity extends UI {

    /**
     * Intent key written only by start and read once in onCreate.
     */
    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";

    /** The UI kit's item type of advanced teams. */
    public static final int ITEM_TYPE_ADVANCED_TEAM = 0x20002;

    private ContactRowAdapter adapter;
    private TextView emptyTip;
    private TeamTypeEnum type;

    public static void start(Context context, int teamItemTypes) {
        Intent intent = new Intent(context, TeamListActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, teamItemTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        // A missing extra reads as 0, which is not ITEM_TYPE_ADVANCED_TEAM, so the screen then
        // lists normal teams.
        type = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, 0) == ITEM_TYPE_ADVANCED_TEAM
                ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal;
        ((TextView) findViewById(R.id.title)).setText("我的群组");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        emptyTip = findViewById(R.id.empty_tip);
        emptyTip.setText("暂无群组");
        adapter = new ContactRowAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable exception) {
                if (code != 200) {
                    ToastHelper.showToast(TeamListActivity.this, "获取群组失败: " + code);
                    return;
                }
                List<ContactRowAdapter.Row> rows = new ArrayList<>();
                for (final Team team : teams) {
                    // Teams of the other type are skipped; with type Advanced, for example, every
                    // Normal team is left out.
                    if (team.getType() != type) {
                        continue;
                    }
                    TeamDataCache.getInstance().addOrUpdateTeam(team);
                    // The null avatar account gives every group the default avatar. The second
                    // line is the count plus "人", so 12 members shows "12人".
                    rows.add(new ContactRowAdapter.Row(null, team.getName(), team.getMemberCount() + "人",
                            () -> NimUIKit.startTeamSession(TeamListActivity.this, team.getId())));
                }
                // Shows the empty tip when no team of the chosen type is found.
                emptyTip.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.setRows(rows);
            }
        });
    }
}
