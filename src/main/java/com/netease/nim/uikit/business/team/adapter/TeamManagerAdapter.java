/*
 * Binds each team member into a team_manager_item row showing the avatar, a display name resolved
 * per member, and a role badge. The base adapter calls convert once per visible row, including
 * rows it recycles, which is why every branch sets both badge views.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamManagerAdapter extends BaseQuickAdapter<TeamMember, BaseViewHolder> {

    private Context context;
    private String teamId;

    public TeamManagerAdapter(@Nullable List<TeamMember> data, Context context, String teamId) {
        // The layout id is handed to the base adapter, which inflates it for each row; the
        // annotation allows a null list.
        super(R.layout.team_manager_item, data);
        this.context = context;
        this.teamId = teamId;
    }

    @Override
    protected void convert(BaseViewHolder holder, TeamMember teamMember) {
        HeadImageView imageView = holder.getView(R.id.head);
        imageView.loadBuddyAvatar(teamMember.getAccount());
        TeamMemberType type = teamMember.getType();
        // The name is resolved from the member's own tid and account, not from the teamId passed
        // to the constructor.
        String teamMemberDisplayName = TeamHelper.getTeamMemberDisplayName(teamMember.getTid(), teamMember.getAccount());
        holder.setText(R.id.name, teamMemberDisplayName);
        // The owner shows only leader_tag, while managers and ordinary members both show
        // manager_tag with different drawables.
        if (type == TeamMemberType.Owner){
            holder.setVisible(R.id.manager_tag,false);
            holder.setVisible(R.id.leader_tag,true);
        }else if (type ==TeamMemberType.Manager) {
            holder.setVisible(R.id.manager_tag,true);
            holder.setVisible(R.id.leader_tag,false);
            holder.setImageResource(R.id.manager_tag,R.drawable.team_manage);
        }else {
            holder.setVisible(R.id.manager_tag,true);
            holder.setVisible(R.id.leader_tag,false);
            holder.setImageResource(R.id.manager_tag,R.drawable.team_member);
        }

    }
}
