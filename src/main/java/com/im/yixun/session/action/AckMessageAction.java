/*
 * Adds an input-panel action that sends a text message flagged for read receipts. A click first
 * looks up the session account as a team and refuses groups with more than 100 members. Otherwise
 * it opens the compose screen with a request code. The result callback turns the returned text
 * into a team text message, marks it with setMsgAck and sends it through the base action.
 */
package com.im.yixun.session.action;

import android.content.Intent;

import com.im.yixun.R;
import com.im.yixun.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

public class AckMessageAction extends BaseAction {
    private static final int REQUEST_CODE_ACK_MESSAGE = 8;

    public AckMessageAction() {
        super(R.drawable.message_plus_ack_selector, R.string.input_panel_ack_msg);
    }

    @Override
    public void onClick() {
        Team team = TeamDataCache.getInstance().getTeamById(getContainer().account);
        // A null team skips the size check. Exactly 100 members still passes, because the test is
        // strictly greater than 100.
        if (team != null && team.getMemberCount() > 100) {
            ToastHelper.showToast(getContainer().activity, "已读回执适用于小于100人的群");
            return;
        }

        SendAckMsgActivity.startActivity(getContainer().activity, getContainer().account, makeRequestCode(REQUEST_CODE_ACK_MESSAGE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ACK_MESSAGE) {

            String content = data.getStringExtra("extra_content");
            IMMessage msg = MessageBuilder.createTextMessage(getContainer().account, SessionTypeEnum.Team, content);
            msg.setMsgAck();
            sendMessage(msg);
        }
    }
}
