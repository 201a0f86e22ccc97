/*
 * Binds CallingCardBean rows into the contact-select item layout. Each row shows the account's
 * avatar, a nickname and a check icon that follows the item's selection flag. The nickname comes
 * from the cached user info when present; otherwise it is fetched asynchronously. The reply is
 * applied only if the row's name view is still tagged with the same account.
 */
package com.im.yixun.session.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.CallingCardBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class FriendCallingCardAdapter extends BaseQuickAdapter<CallingCardBean, BaseViewHolder> {

    private Context context;

    /**
     * The context is kept only for the toast shown when a remote user-info lookup fails.
     */
    public FriendCallingCardAdapter (@Nullable List<CallingCardBean> data,Context context) {
        super(R.layout.nim_contacts_select_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, CallingCardBean item) {
        final String account = item.getAccount();
        HeadImageView imgHead = holder.getView(R.id.img_head);

        imgHead.loadBuddyAvatar(account);

        // 名称: the name's tag is the account the row shows, so a late reply for a reused row is dropped
        holder.getView(R.id.tv_nickname).setTag(account);
        // On a cache hit the name is set at once; on a miss it is cleared first, so a recycled row
        // does not show the previous account's name while the lookup runs.
        final NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (null == userInfo) {
            holder.setText(R.id.tv_nickname, "");
            NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo userInfo, int code) {
                    applyUserInfo(success, userInfo, code);
                }

                private void applyUserInfo(boolean success, NimUserInfo userInfo, int code) {
                    if (success) {
                        // The holder may have been rebound to another account before the reply
                        // arrives, so the name is written only if the tag still equals this row's
                        // account.
                        if (account.equals(holder.getView(R.id.tv_nickname).getTag())) {
                            holder.setText(R.id.tv_nickname,userInfo.getName());
                        }
                    } else {
                        // On failure the name stays blank and a toast shows the result code.
                        ToastHelper.showToast(context, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        } else {
            holder.setText(R.id.tv_nickname,userInfo.getName());

        }

        // Both branches set an icon because rows are recycled; setting only the checked one would
        // leave stale checks on unselected rows.
        if(item.isSelect()){
            holder.setImageResource(R.id.imgSelect,R.drawable.check);
        }else{
            holder.setImageResource(R.id.imgSelect,R.drawable.un_check);
        }



    }
}
