// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.business.session.module.list.MsgAdapter: the
// chat list's rows. A message whose attachment class has a registered MsgViewHolderBase is shown through it
// (its bubble under the sender's name), any other as a plain "name: text" row.
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {

    private final Activity activity;
    private final String sessionId;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes;
    private final List<IMMessage> messages = new ArrayList<>();

    public MsgAdapter(Activity activity, String sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.holderTypes = new ArrayList<>(NimUIKit.getMsgItemViewHolders());
    }

    public void setMessages(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** The transfer progress (0-1) of a message's attachment; the stand-in sends in one go. */
    public float getProgress(IMMessage message) {
        return 0f;
    }

    public IMMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /** The row's text: the sender's name and the message's text. */
    @Override
    public Object getItem(int position) {
        IMMessage m = messages.get(position);
        return TeamHelper.getTeamMemberDisplayName(sessionId, m.getFromAccount()) + ": " + m.getContent();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return holderTypes.size() + 1;
    }

    /** 0 for a plain row, else 1 + the index of the message's holder class. */
    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> h = holderOf(messages.get(position));
        return h == null ? 0 : holderTypes.indexOf(h) + 1;
    }

    private Class<? extends MsgViewHolderBase> holderOf(IMMessage m) {
        MsgAttachment a = m.getAttachment();
        return a == null ? null : NimUIKit.getMsgItemViewHolder(a.getClass());
    }

    /** The row's holder, or null for a plain row. */
    public MsgViewHolderBase holderAt(View row) {
        Object tag = row.getTag();
        return tag instanceof MsgViewHolderBase ? (MsgViewHolderBase) tag : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage m = messages.get(position);
        int type = getItemViewType(position);
        if (type == 0) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            row.setPadding(16, 12, 16, 12);
            row.setText((String) getItem(position));
            return row;
        }
        LinearLayout row;
        MsgViewHolderBase holder;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof MsgViewHolderBase) {
            row = (LinearLayout) convertView;
            holder = (MsgViewHolderBase) row.getTag();
        } else {
            try {
                holder = holderTypes.get(type - 1).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16, 8, 16, 8);
            row.addView(new TextView(activity));
            View content = LayoutInflater.from(activity).inflate(holder.contentResId(), row, false);
            row.addView(content);
            holder.create(activity, content);
            row.setTag(holder);
        }
        boolean mine = m.getFromAccount().equals(NimUIKit.getAccount());
        ((TextView) row.getChildAt(0)).setText(TeamHelper.getTeamMemberDisplayName(sessionId, m.getFromAccount()));
        row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bind(m);
        return row;
    }
}
