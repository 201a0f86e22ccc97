/*
 * Sends a guessing-game message with no screen in between: each click builds a fresh attachment
 * and sends it at once.
 */
package com.im.yixun.session.action;

import com.im.yixun.R;
import com.im.yixun.session.extension.GuessAttachment;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GuessAction extends BaseAction {
    public GuessAction() {
        super(R.mipmap.guess, R.string.input_panel_guess);
    }

    @Override
    public void onClick() {
        GuessAttachment attachment = new GuessAttachment();
        IMMessage message;
        // Chat rooms need the chat-room builder, which takes no description text. Any other
        // session, or a missing container, uses a normal custom message whose displayed text is
        // the attachment value's description.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomCustomMessage(getAccount(), attachment);
        } else {
            String desc = attachment.getValue().getDesc();
            message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), desc, attachment);
        }
        sendMessage(message);
    }
}
