// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase:
// the base of a message bubble registered for an attachment class. Only the members the app's holders use.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One holder per list row: the chat screen inflates getContentResId() into the row (view), calls
 * inflateContentView() once, then bindContentView() with context and message set for each message
 * the row shows; a tap on the row calls onItemClick().
 */
public abstract class MsgViewHolderBase {

    private final BaseMultiItemFetchLoadAdapter adapter;
    /** The chat screen (an Activity). */
    protected Context context;
    protected IMMessage message;
    /** The bubble's content, inflated from getContentResId(). */
    protected View view;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    /** The bubble's background for a received message (a drawable or colour); 0 for none. */
    protected int leftBackground() {
        return R.drawable.nim_message_left_bg;
    }

    /** The bubble's background for a sent message. */
    protected int rightBackground() {
        return R.drawable.nim_message_right_bg;
    }

    protected boolean isReceivedMessage() {
        return !message.getFromAccount().equals(NimUIKit.getAccount());
    }

    public BaseMultiItemFetchLoadAdapter getAdapter() {
        return adapter;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    // ---- called by the chat list ----

    public final void create(Context context, View contentView) {
        this.context = context;
        this.view = contentView;
        inflateContentView();
    }

    public final void bind(IMMessage message) {
        this.message = message;
        int bg = isReceivedMessage() ? leftBackground() : rightBackground();
        if (bg != 0) {
            view.setBackgroundResource(bg);
        }
        bindContentView();
    }

    public final void click() {
        onItemClick();
    }

    public final int contentResId() {
        return getContentResId();
    }
}
