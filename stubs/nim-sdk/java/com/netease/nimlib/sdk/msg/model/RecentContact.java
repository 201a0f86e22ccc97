// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.model.RecentContact: only the members
// the kit's conversations list reads.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    /** The other party's account, or the team's id. */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** The text of the conversation's newest message. */
    String getContent();

    /** The time of the conversation's newest message. */
    long getTime();
}
