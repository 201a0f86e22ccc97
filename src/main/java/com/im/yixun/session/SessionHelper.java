package com.im.yixun.session;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.im.yixun.R;
import com.im.yixun.main.activity.BlackListManagerActivity;

import com.im.yixun.session.action.AckMessageAction;
import com.im.yixun.session.action.CallingCardAction;
import com.im.yixun.session.action.FileAction;
import com.im.yixun.session.action.GuessAction;
import com.im.yixun.session.action.ShackAction;
import com.im.yixun.session.action.RedPacketAction;
import com.im.yixun.session.action.SnapChatAction;
import com.im.yixun.session.activity.AckMsgInfoActivity;
import com.im.yixun.session.extension.CallingCardAttachment;
import com.im.yixun.session.extension.CustomAttachParser;
import com.im.yixun.session.extension.RechargeAttachment;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.im.yixun.session.extension.ShackAttachment;
import com.im.yixun.session.viewholder.MsgViewHolderCallingCard;
import com.im.yixun.session.viewholder.MsgViewHolderFile;
import com.im.yixun.session.viewholder.MsgViewHolderRecharge;
import com.im.yixun.session.viewholder.MsgViewHolderRedPacket;
import com.im.yixun.session.viewholder.MsgViewHolderShack;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

/**
 * The app's chat plug-ins, registered once at start: the custom attachment parser, the message
 * view holders, the "+" panel actions of one-to-one and group chats, and the read-receipt detail.
 */
public class SessionHelper {

    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        registerViewHolders();
        NimUIKit.setCommonP2PSessionCustomization(p2pCustomization());
        NimUIKit.setCommonTeamSessionCustomization(teamCustomization());
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {
                AckMsgInfoActivity.start(context, message);
            }
        });
    }

    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(CallingCardAttachment.class, MsgViewHolderCallingCard.class);
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
        NimUIKit.registerMsgItemViewHolder(RechargeAttachment.class, MsgViewHolderRecharge.class);
        NimUIKit.registerMsgItemViewHolder(RedPacketAttachment.class, MsgViewHolderRedPacket.class);
        NimUIKit.registerMsgItemViewHolder(ShackAttachment.class, MsgViewHolderShack.class);
    }

    /** The actions both kinds of chat have. */
    private static ArrayList<BaseAction> commonActions() {
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new CallingCardAction());
        actions.add(new FileAction());
        actions.add(new ShackAction());
        actions.add(new GuessAction());
        actions.add(new SnapChatAction());
        actions.add(new RedPacketAction());
        return actions;
    }

    private static SessionCustomization p2pCustomization() {
        SessionCustomization c = new SessionCustomization();
        c.actions = commonActions();
        return c;
    }

    private static SessionCustomization teamCustomization() {
        SessionCustomization c = new SessionCustomization();
        c.actions = commonActions();
        c.actions.add(new AckMessageAction());
        c.buttons = new ArrayList<>();
        c.buttons.add(teamMenu());
        return c;
    }

    /** The group chat's menu: its group screens. */
    private static SessionCustomization.OptionsButton teamMenu() {
        SessionCustomization.OptionsButton menu = new SessionCustomization.OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenu().add(R.string.red_packet_black_list);
                popup.setOnMenuItemClickListener(item -> {
                    context.startActivity(new Intent(context, BlackListManagerActivity.class).putExtra("teamId", sessionId));
                    return true;
                });
                popup.show();
            }
        };
        menu.iconId = R.mipmap.add_more;
        return menu;
    }
}
