// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.MessageBuilder: only the members the app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** A text message from the signed-in account to the session. */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return MsgServiceImpl.newMessage(sessionId, sessionType, MsgTypeEnum.text, text, null, null);
    }

    /** A message that only marks a place in a session's history (the anchor of a query). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage m = MsgServiceImpl.newMessage(sessionId, sessionType, MsgTypeEnum.text, "", null, null);
        MsgServiceImpl.setTime(m, time);
        return m;
    }

    /** A custom message: the text is what a client without the attachment's parser shows. */
    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        return createCustomMessage(sessionId, sessionType, content, attachment, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        return MsgServiceImpl.newMessage(sessionId, sessionType, MsgTypeEnum.custom, content, attachment, config);
    }

    /** A file message; the file is uploaded when the message is sent. */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                              String displayName) {
        FileAttachment a = new FileAttachment();
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        return MsgServiceImpl.newMessage(sessionId, sessionType, MsgTypeEnum.file, "[文件]", a, null);
    }

    /** An image message: the stand-in keeps the file's path with it (ImageAttachment); its text is "[图片]". */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        // displayName is ignored here, while the SDK keeps it as the image attachment's display
        // name.
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, MsgTypeEnum.image, "[图片]", file, 0);
    }

    /** A voice message: the stand-in keeps the file's path and length with it (AudioAttachment); its text is "[语音]". */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, MsgTypeEnum.audio, "[语音]", file, duration);
    }

    /** A video message: the stand-in keeps the file's path and length with it (VideoAttachment); its text is "[视频]". */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        // width, height and displayName are ignored here, while the SDK keeps them in the video
        // attachment.
        return MsgServiceImpl.newFileMessage(sessionId, sessionType, MsgTypeEnum.video, "[视频]", file, duration);
    }
}
