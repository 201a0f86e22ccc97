// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.MessageBuilder: only the members the app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** A text message from the signed-in account to the session. */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return MsgServiceImpl.newMessage(sessionId, sessionType, text, System.currentTimeMillis());
    }

    /** A message that only marks a place in a session's history (the anchor of a query). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return MsgServiceImpl.newMessage(sessionId, sessionType, "", time);
    }
}
