/*
 * Starts sending a red packet from the input panel and posts the red packet message once the send
 * screen reports success. A click picks a request code and a type from the session type, then
 * routes by two stored flags. Without real-name verification it opens the verification screen, and
 * without a payment password it opens the password setup screen. Only with both flags set does it
 * open the send screen for a result. A successful result then produces one custom red packet
 * message.
 */
package com.im.yixun.session.action;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.im.yixun.R;
import com.im.yixun.main.activity.SendRedPacketActivity;
import com.im.yixun.mine.AttestationActivity;
import com.im.yixun.mine.PayPasswordSetActivity;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RedPacketAction extends BaseAction {
    private static final int CREATE_SINGLE_RED_PACKET = 10;
    private static final int CREATE_GROUP_RED_PACKET = 51;

    public RedPacketAction() {
        super(R.mipmap.red_packet, R.string.red_packet);
    }

    @Override
    public void onClick() {
        // start red packet send view
        int requestCode = 0;
        int type = -1;
        // Team sessions use request code 51 and type 1, one-to-one chats use 10 and type 0, and
        // other session types do nothing.
        if (getContainer().sessionType == SessionTypeEnum.Team) {
            requestCode = makeRequestCode(CREATE_GROUP_RED_PACKET);
            type = 1;
        } else if (getContainer().sessionType == SessionTypeEnum.P2P) {
            requestCode = makeRequestCode(CREATE_SINGLE_RED_PACKET);
            type = 0;
        } else {
            return;
        }
        boolean isRealname = SharedPreferencesUtil.getInstance(getActivity()).getBoolean("isRealName");
        boolean isSetPayPsw = SharedPreferencesUtil.getInstance(getActivity()).getBoolean("isSetPayPsw");
        if (!isRealname){
            getActivity().startActivity(new Intent(getActivity(),AttestationActivity.class));
        }else if (!isSetPayPsw){
            getActivity().startActivity(new Intent(getActivity(),PayPasswordSetActivity.class));
        }else {
            Intent intent = new Intent(getActivity(),SendRedPacketActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("toAxCode" ,getAccount());
            getActivity().startActivityForResult(intent,requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as the user backing out, sends nothing; the request code is not
        // checked here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        sendRpMessage(data);
    }

    private void sendRpMessage(Intent data) {
        RedPacketAttachment attachment = new RedPacketAttachment();
        attachment.setRpId("79e57774-5481-421e-95e7-f54083a08327");
        attachment.setRpContent("xxx");
        attachment.setRpTitle(":::::");
        // The JSON body is built only for the debug log; the message itself carries the attachment
        // object.
        String body = attachment.toJson(true);
        Log.d("红包BODY", body);
        String content = getActivity().getString(R.string.rp_push_content);
        final CustomMessageConfig config = new CustomMessageConfig();
        // Turning enableHistory off keeps this message out of stored message history.
        config.enableHistory = false;
        IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
        // send message
        sendMessage(message);
    }
}
