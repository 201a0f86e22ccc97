// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder: only the members the app calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class ChatRoomMessageBuilder {

    private ChatRoomMessageBuilder() {
    }

    /** A custom message to the chat room. */
    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return MsgServiceImpl.newMessage(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom, "", attachment, null);
    }
}
