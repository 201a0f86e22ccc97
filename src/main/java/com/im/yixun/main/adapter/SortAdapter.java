/*
 * Binds TeamMember items into sort_member_item rows for a BaseQuickAdapter list. Each row loads
 * the member's avatar by account and shows the name TeamHelper gives for that account within
 * teamId.
 */
package com.im.yixun.main.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import android.content.Context;

import java.util.List;

/**
 * Team members to pick from: avatar and display name.
 */
public class SortAdapter extends BaseQuickAdapter<TeamMember, BaseViewHolder> {
    /**
     * All names are looked up against this single team id, not against each member's own getTid as
     * SortComparator does.
     */
    private final String teamId;

    public SortAdapter(List<TeamMember> data, Context context, String teamId) {
        super(R.layout.sort_member_item, data);
        this.teamId = teamId;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamMember item) {
        String name = TeamHelper.getTeamMemberDisplayName(teamId, item.getAccount());
        ((HeadImageView) helper.getView(R.id.img_head)).loadBuddyAvatar(item.getAccount());
        helper.setText(R.id.tv_nickname, name);
    }
}
