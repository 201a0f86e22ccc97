package com.im.yixun.session.model;

import com.im.yixun.R;
import com.im.yixun.session.fragment.tab.AckMsgTabFragment;
import com.im.yixun.session.fragment.tab.ReadAckMsgTabFragment;
import com.im.yixun.session.fragment.tab.UnreadAckMsgTabFragment;

/**
 * The tabs of a read-receipt message's detail: who has read it, who has not.
 */
public enum AckMsgTab {
    READ(0, ReadAckMsgTabFragment.class, R.string.ack_msg_read),
    UNREAD(1, UnreadAckMsgTabFragment.class, R.string.ack_msg_unread);

    public final int tabIndex;
    public final Class<? extends AckMsgTabFragment> clazz;
    public final int resId;

    AckMsgTab(int index, Class<? extends AckMsgTabFragment> clazz, int resId) {
        this.tabIndex = index;
        this.clazz = clazz;
        this.resId = resId;
    }

    public static AckMsgTab fromTabIndex(int tabIndex) {
        for (AckMsgTab value : AckMsgTab.values()) {
            if (value.tabIndex == tabIndex) {
                return value;
            }
        }
        return null;
    }
}
