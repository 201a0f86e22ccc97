// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.MessageBuilder: only the members the app calls.
package com.netease.nimlib.sdk.msg;

import java.io.File;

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

    /** An image message: the stand-in keeps the file's path with it; its text is "[图片]". */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, "[图片]", file);
    }

    /** A voice message: the stand-in keeps the file's path with it; its text is "[语音]". */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, "[语音]", file);
    }

    /** A video message: the stand-in keeps the file's path with it; its text is "[视频]". */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, "[视频]", file);
    }
}
