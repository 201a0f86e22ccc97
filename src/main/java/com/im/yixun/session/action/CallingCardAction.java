/*
 * Sends one or more contact cards from the input panel. A click opens the card picker for a
 * result. The callback reads the picked contacts as a JSON list. For each entry it builds a card
 * attachment holding only that contact's account, wraps it in a custom message with the localized
 * card text as its displayed content, and sends it. One message goes out per chosen contact, in
 * list order.
 */
package com.im.yixun.session.action;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.yixun.R;
import com.im.yixun.bean.CallingCardBean;
import com.im.yixun.session.activity.SendCallingCardActivity;
import com.im.yixun.session.extension.CallingCardAttachment;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 点击加号进行命名卡发送操作
 */

public class CallingCardAction extends BaseAction {
    private static final int REQUEST_CODE_CALLING_CARD = 9;

    /**
     * Set on click from the session type: 1 for a team, 0 for a one-to-one chat, and left as it
     * was for any other type.
     */
    private int type;

    public CallingCardAction() {
        super(R.drawable.calling_card, R.string.input_panel_calling_card);
    }

    @Override
    public void onClick() {
        if (getContainer().sessionType == SessionTypeEnum.Team) {
            type = 1; //群名片
        } else if (getContainer().sessionType == SessionTypeEnum.P2P) {
            type = 0; //好友名片
        }

        SendCallingCardActivity.startActivityForResult(getActivity(), makeRequestCode(REQUEST_CODE_CALLING_CARD));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CALLING_CARD) {
            String friendData = data.getStringExtra("select_friend");
            // 用户选取的名片列表
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CallingCardBean objects rather than plain maps.
            Type listType = new TypeToken<List<CallingCardBean>>() {
            }.getType();
            List<CallingCardBean> callingCardBeans = gson.fromJson(friendData, listType);
            for (int i = 0; i < callingCardBeans.size(); i++) {
                CallingCardAttachment attachment = new CallingCardAttachment();
                attachment.setFriendAccount(callingCardBeans.get(i).getAccount());
                String content = getActivity().getString(R.string.calling_card);
                CustomMessageConfig config = new CustomMessageConfig();
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
                sendMessage(message);
            }

        }
    }
}
