// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.model.SystemMessage: only the members the app calls.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.io.Serializable;

/** Field names follow the IM cloud's JSON. */
public class SystemMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private long messageId;
    private long time;
    private String fromAccount;
    private String targetId;
    private String content;
    private int type;
    private boolean unread;

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return SystemMessageType.typeOfValue(type);
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public boolean isUnread() {
        return unread;
    }
}
