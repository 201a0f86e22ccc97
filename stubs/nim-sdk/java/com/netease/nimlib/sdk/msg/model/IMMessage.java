// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.model.IMMessage: only the members the app calls.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    String getContent();

    long getTime();

    MsgTypeEnum getMsgType();

    /** The file or custom attachment; null for text, or when the parser could not read it. */
    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    /** For a file message: transferred once the file is on this device. */
    AttachStatusEnum getAttachStatus();

    /** Asks for read receipts (team messages). */
    void setMsgAck();

    boolean needMsgAck();

    CustomMessageConfig getConfig();
}
