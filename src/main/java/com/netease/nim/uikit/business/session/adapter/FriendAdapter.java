/*
 * Feeds a ListView with friends, each row showing the nickname with every ☆ removed and the avatar
 * looked up by the friend's account. The adapter holds a reference to the list, which
 * updateListView swaps before redrawing and getList returns. Count, item and row binding all read
 * that list at the moment they are called. A tap on a row's content area passes that friend's
 * account to the listener set through setOnItemClickListener. The SectionIndexer methods return
 * fixed values, giving no sections.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.im.yixun.bean.FriendBean;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {
    private List<FriendBean> friendBeans ;
    private LayoutInflater inflater;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    public FriendAdapter (Context mContext, List<FriendBean> friendBeans){
        this.mContext = mContext;
        this.friendBeans = friendBeans;
    }
    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<FriendBean> list){
        // The new list is stored as given, so later changes to it show up on the next redraw.
        this.friendBeans = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.friendBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return this.friendBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row is inflated once and its views are cached in a ViewHolder
        // tag, and a reused row reads that holder back instead of looking its views up again.
        if(convertView == null){
            inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.invitation_friends_item_layout, null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.head);
            holder.tvTitle = convertView.findViewById(R.id.title);
            holder.tvLetter = convertView.findViewById(R.id.catalog);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        FriendBean friend = this.friendBeans.get(position);
        if(friend != null){
            // The catalog letter is hidden on every bound row, which matches the empty section
            // list.
            holder.tvLetter.setVisibility(View.GONE);

            String nickName = friend.getNickName();
            // 去掉备注中的☆
            if (nickName.contains("☆")) {
                nickName = nickName.replaceAll("☆", "");
            }
            holder.tvTitle.setText(nickName);
            holder.ivHead.loadBuddyAvatar(friend.getAccount());
            // Each bind sets a new listener, replacing the one left from the recycled row's
            // previous position. The listener reads the list at tap time, and a listener must have
            // been set before any tap.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(friendBeans.get(position).getAccount());
                }
            });
        }
        return convertView;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(String account);
    }
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
    @Override
    public Object[] getSections() {
        return new Object[0];
    }
    class ViewHolder{
        TextView tvLetter;
        TextView tvTitle;
        LinearLayout content;
        HeadImageView ivHead;
    }
    public List<FriendBean> getList() {
        return friendBeans;
    }
}
