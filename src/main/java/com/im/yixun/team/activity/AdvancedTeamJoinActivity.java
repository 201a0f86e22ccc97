package com.im.yixun.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.im.yixun.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Shows the group with this id and joins it; a member is taken to the group chat at once.
 */
public class AdvancedTeamJoinActivity extends UI {

    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;
    private TextView name;
    private TextView desc;
    private View joinButton;

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamJoinActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_team_join);
        teamId = getIntent().getStringExtra(EXTRA_ID);
        ((TextView) findViewById(R.id.title)).setText("加入群聊");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        ((HeadImageView) findViewById(R.id.head)).loadAvatar(null);
        name = findViewById(R.id.name);
        desc = findViewById(R.id.desc);
        joinButton = findViewById(R.id.btn_join);
        joinButton.setEnabled(false);
        joinButton.setOnClickListener(v -> join());
        name.setText(teamId);
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                if (code == 200) {
                    name.setText(team.getName());
                    desc.setText("群号：" + team.getId() + "  " + team.getMemberCount() + "人");
                    joinButton.setEnabled(true);
                } else if (code == 803) {
                    name.setText("群不存在");
                    ToastHelper.showToast(AdvancedTeamJoinActivity.this, "该群不存在");
                } else {
                    ToastHelper.showToast(AdvancedTeamJoinActivity.this, "获取群信息失败: " + code);
                }
            }
        });
    }

    private void join() {
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                if (code == 200) {
                    TeamDataCache.getInstance().addOrUpdateTeam(team);
                    ToastHelper.showToast(AdvancedTeamJoinActivity.this, "加入群成功");
                } else if (code == 809) {
                    ToastHelper.showToast(AdvancedTeamJoinActivity.this, "已经在群里");
                } else {
                    ToastHelper.showToast(AdvancedTeamJoinActivity.this, "加入群失败: " + code);
                    return;
                }
                NimUIKit.startTeamSession(AdvancedTeamJoinActivity.this, teamId);
                finish();
            }
        });
    }
}
