/*
 * Sends a picked image as a burn-after-reading message. The base pick-image action handles
 * choosing the picture and calls onPicked with the file. This class records the file's path and
 * size in a custom attachment and sends it with fixed display text.
 */
package com.im.yixun.session.action;

import com.im.yixun.R;
import com.im.yixun.session.extension.SnapChatAttachment;
import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 点击加号进行阅后即焚消息发送
 */

public class SnapChatAction extends PickImageAction {

    public SnapChatAction() {
        super(R.drawable.yuehoujifen, R.string.input_panel_snapchat, false);
    }

    @Override
    protected void onPicked(File file) {
        SnapChatAttachment attachment = new SnapChatAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());

        final CustomMessageConfig config = new CustomMessageConfig();
        // History, roaming and self-sync are all turned off. The message is not kept in stored
        // history, not fetched again on later logins, and not synced to the sender's other
        // devices.
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enableSelfSync = false;
        IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(),
                "阅后即焚消息", attachment, config);
        sendMessage(message);
    }
}
