/*
 * Binds a friend list to a ListView and puts a letter header above the first friend of each group.
 * A name containing "☆" is grouped under the star header. Any other name is grouped by the
 * uppercased first letter of its pinyin, or "#" when the pinyin is empty. getView asks isfirstshow
 * whether the row opens a group, and isfirstshow scans every earlier row to decide. A header shows
 * only at the first position of each key, so friends who share a key must sit next to each other
 * to appear under their own header.
 */
package com.im.yixun.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.bean.FriendBean;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.utils.PinYinUtil;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Used both to inflate rows and to open a friend's profile when a row is tapped.
     */
    private Context mContext;

    /**
     * The adapter holds this list by reference, so changes the caller makes to it show up on the
     * next redraw.
     */
    private List<FriendBean> friendBeans;
    private LayoutInflater inflater;
    class ViewHolder {
        HeadImageView avatar;
        TextView nickName;
        LinearLayout content;
        TextView catalog;//这个类用来显示分类的，就像联系人分类
    }

    public FriendAdapter(Context mContext, List<FriendBean> friendBeans) {
        this.mContext = mContext;
        this.friendBeans = friendBeans;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<FriendBean> list) {
        // Swaps in the caller's list itself, not a copy, and then redraws.
        this.friendBeans = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.friendBeans.size();
    }

    public Object getItem(int position) {
        return friendBeans.get(position);
    }

    /**
     * Uses the row index as the id, so ids are stable only while the list order does not change.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Section indexing always answers zero, so fast-scroll section lookup does not work.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    public int getPositionForSection(int section) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.invitation_friends_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.head);
            viewHolder.nickName = convertView.findViewById(R.id.title);
            viewHolder.catalog = convertView.findViewById(R.id.catalog);
            viewHolder.content = convertView
                    .findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final FriendBean friend = friendBeans.get(position);
        if(friend != null) {
            // 设置分类栏的数据
            if (isfirstshow(position)) {
                viewHolder.catalog.setVisibility(View.VISIBLE);
                String content=friendBeans.get(position).getNickName();
                if(content.contains("☆")){
                    viewHolder.catalog.setText("☆ 星标好友");
                }else{
                    // For example, a name whose pinyin begins "li" gets the header "L".
                    String pinyin = PinYinUtil.getPinYin(content).toUpperCase();
                    if(TextUtils.isEmpty(pinyin)){
                        pinyin= "#";
                    }
                    String first = pinyin.substring(0, 1).toUpperCase();
                    viewHolder.catalog.setText(first);
                }
            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }
            String nickName = friend.getNickName();
            // The star only marks the group, so it is removed from the displayed name.
            if(nickName.contains("☆")){
                nickName = nickName.replaceAll("☆","");
            }
            viewHolder.nickName.setText(nickName);
            viewHolder.avatar.loadBuddyAvatar(friend.getAccount());
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time, so after updateListView the tap opens
                    // whichever friend is now at this index.
                    UserProfileActivity.start(mContext, friendBeans.get(position).getAccount());
                }
            });
        }

        return convertView;

    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * 判断pos位置的首字母是否要显示
     * @param pos
     * @return
     */
    public boolean isfirstshow(int pos){
        // Costs one pinyin conversion per earlier row, so drawing row n converts about n names.
        String name=friendBeans.get(pos).getNickName();
        String namePy = PinYinUtil.getPinYin(name);
        if(TextUtils.isEmpty(namePy)){
            namePy = "#";
        }
        Log.e("好友昵称",namePy);
        String firstNamePy;
        // Starred names, wherever the star is, group under the star, while others are uppercased,
        // so both sides of the comparison below use the same rule.
        if(namePy.contains("☆")){
            firstNamePy = "☆";
        }else{
            firstNamePy = namePy.substring(0, 1).toUpperCase();
        }
        for(int i=0;i<pos;i++){
            String s;
            if(friendBeans.get(i).getNickName().contains("☆")){
                s= "☆";
            }else {
                String pinyin = PinYinUtil.getPinYin(friendBeans.get(i).getNickName());
                if(TextUtils.isEmpty(pinyin)){
                    pinyin= "#";
                }
                s = pinyin.substring(0, 1).toUpperCase();
            }
            // An earlier row with the same key already carries the header, so this row shows none.
            if(firstNamePy.equals(s)){
                return false;
            }
        }
        return true;
    }
    public List<FriendBean> getList(){
        return friendBeans;
    }
}
