// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage: a message of a chat room.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatRoomMessage extends IMMessage {
}
