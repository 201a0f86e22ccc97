/*
 * Shows team members as selectable rows with each member's avatar and team display name. A row
 * shows a check image when the member's account is in the shared selection list, and an unchecked
 * image otherwise.
 */
package com.im.yixun.main.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class RedPacketBlackAdapter extends BaseQuickAdapter<TeamMember,BaseViewHolder> {
    /**
     * The empty list set here is replaced by the constructor's argument. The adapter keeps that
     * list by reference, so the caller's changes take effect when rows are next bound.
     */
    private List<String> selectAxCode= new ArrayList<>();
    public RedPacketBlackAdapter(@Nullable List<TeamMember> data,List<String> selectAxCode) {
        super(R.layout.nim_contacts_select_item, data);
        this.selectAxCode = selectAxCode;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamMember item) {
        ((HeadImageView) helper.getView(R.id.img_head)).loadBuddyAvatar(item.getAccount());
        // The display name depends on the member's team as well as the account, so the same
        // account can appear differently in different teams.
        helper.setText(R.id.tv_nickname, TeamHelper.getTeamMemberDisplayName(item.getTid(),item.getAccount()));
        ImageView imageView = helper.getView(R.id.imgSelect);
        String ax = item.getAccount();
        if(selectAxCode.contains(ax)){
            imageView.setImageResource(R.drawable.check);
        }else{
            imageView.setImageResource(R.drawable.un_check);
        }
    }
    public void setSelectAxCode( List<String> selectAxCode){
        // Does not refresh the list, so rows already on screen keep their old check state until
        // they are bound again.
        this.selectAxCode = selectAxCode;
    }
}
