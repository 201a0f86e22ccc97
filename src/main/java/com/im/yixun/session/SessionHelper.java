/*
 * Wires the app's extensions into the NetEase IM UI kit and handles the callbacks the kit sends
 * back. init registers the attachment parser and the view holders, then installs one customization
 * for one-to-one chats and one for groups. It also installs a listener that routes read-receipt,
 * favourite and report clicks into this class. The chat menus and the message report share the
 * REASONS list and the REPORT item id. collect and getCollectType share collectType, so the type
 * the kit asks about matches the type that is saved.
 */
package com.im.yixun.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.main.activity.BlackListManagerActivity;
import com.im.yixun.bean.InitPayPasswordBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.session.action.CollectAction;
import com.im.yixun.utils.SharedPreferencesUtil;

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
import com.netease.nim.uikit.business.team.activity.QRCodeActivity;
import com.netease.nim.uikit.business.team.activity.ReportActivity;
import com.netease.nim.uikit.business.team.activity.TeamManagerActivity;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * The app's chat plug-ins, registered once at start: the custom attachment parser, the message
 * view holders, the "+" panel actions and the menus of one-to-one and group chats, the read-receipt
 * detail, and a message's long-press menu: saving it to the favourites, reporting its sender.
 */
public class SessionHelper {

    public static void init() {
        // Custom message payloads are decoded by CustomAttachParser into the attachment classes
        // that registerViewHolders maps to their layouts.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        registerViewHolders();
        NimUIKit.setCommonP2PSessionCustomization(p2pCustomization());
        NimUIKit.setCommonTeamSessionCustomization(teamCustomization());
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {
                AckMsgInfoActivity.start(context, message);
            }

            @Override
            public void onCollectClicked(Context context, IMMessage message) {
                collect(context, message);
            }

            @Override
            public void onReportClicked(Context context, IMMessage message) {
                reportSender(context, message);
            }

            @Override
            public String getCollectType(IMMessage message) {
                // The kit gets the type as a string: "1" to "4" for text, voice, image and video,
                // and "0" for messages that cannot be saved. This is the same number collect
                // sends.
                return String.valueOf(collectType(message));
            }
        });
    }

    /**
     * Each custom or file attachment class is bound to the view holder that draws it in the
     * message list.
     */
    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(CallingCardAttachment.class, MsgViewHolderCallingCard.class);
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
        NimUIKit.registerMsgItemViewHolder(RechargeAttachment.class, MsgViewHolderRecharge.class);
        NimUIKit.registerMsgItemViewHolder(RedPacketAttachment.class, MsgViewHolderRedPacket.class);
        NimUIKit.registerMsgItemViewHolder(ShackAttachment.class, MsgViewHolderShack.class);
    }

    /** The actions both kinds of chat have. */
    private static ArrayList<BaseAction> commonActions() {
        // A fresh list is built on every call, so the group customization can append its
        // read-receipt action without it appearing in one-to-one chats.
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new CallingCardAction());
        actions.add(new FileAction());
        actions.add(new ShackAction());
        actions.add(new GuessAction());
        actions.add(new SnapChatAction());
        actions.add(new RedPacketAction());
        actions.add(new CollectAction());
        return actions;
    }

    private static SessionCustomization p2pCustomization() {
        SessionCustomization c = new SessionCustomization();
        c.actions = commonActions();
        c.buttons = new ArrayList<>();
        // The instance initializer sets the button's icon; onClick opens a menu that holds only
        // the report sub-menu.
        c.buttons.add(new SessionCustomization.OptionsButton() {
            {
                iconId = R.drawable.session_menu;
            }

            @Override
            public void onClick(Context context, View view, String sessionId) {
                PopupMenu menu = new PopupMenu(context, view);
                addReportMenu(menu);
                // Every reason item shares the REPORT id, so the reason passed to ReportActivity
                // is the item's title. The chat's session id, the other user's account, is the one
                // reported.
                menu.setOnMenuItemClickListener(item -> {
                    if (item.hasSubMenu()) {
                        return false;   // "举报" opens its reasons
                    }
                    context.startActivity(new Intent(context, ReportActivity.class).putExtra("toAxCode", sessionId)
                            .putExtra("isP2P", true).putExtra("reason", item.getTitle().toString()));
                    return true;
                });
                menu.show();
            }
        });
        return c;
    }

    private static SessionCustomization teamCustomization() {
        SessionCustomization c = new SessionCustomization();
        c.actions = commonActions();
        // Only group chats get the read-receipt action; it is appended to this call's own list.
        c.actions.add(new AckMessageAction());
        c.buttons = new ArrayList<>();
        c.buttons.add(new SessionCustomization.OptionsButton() {
            {
                iconId = R.mipmap.add_more;
            }

            @Override
            public void onClick(Context context, View view, String sessionId) {
                PopupMenu menu = new PopupMenu(context, view);
                // Items are added with order 0, so they show in insertion order; ids 1 to 5 are
                // what the switch below tests.
                menu.getMenu().add(0, 5, 0, R.string.red_packet_black_list);
                menu.getMenu().add(0, 1, 0, "移除成员");
                menu.getMenu().add(0, 2, 0, "设置群昵称");
                menu.getMenu().add(0, 3, 0, "设置管理员");
                menu.getMenu().add(0, 4, 0, "群二维码");
                addReportMenu(menu);
                menu.setOnMenuItemClickListener(item -> {
                    if (item.hasSubMenu()) {
                        return false;   // "举报" opens its reasons
                    }
                    switch (item.getItemId()) {
                        case 1:
                        case 2:
                        case 3:
                            // Ids 1 to 3 share TeamManagerActivity and differ only by two flags.
                            // Id 1 sends removeMember true and isRemark false, id 2 sends false
                            // and true, and id 3 sends false for both.
                            context.startActivity(new Intent(context, TeamManagerActivity.class).putExtra("teamId", sessionId)
                                    .putExtra("removeMember", item.getItemId() == 1).putExtra("isRemark", item.getItemId() == 2));
                            break;
                        case 4:
                            // The group id goes in the extra named "account".
                            context.startActivity(new Intent(context, QRCodeActivity.class).putExtra("account", sessionId));
                            break;
                        case 5:
                            context.startActivity(new Intent(context, BlackListManagerActivity.class).putExtra("teamId", sessionId));
                            break;
                        // A reason item from the sub-menu. REPORT is a compile-time constant, so
                        // it can be a case label even though it is declared further down. Here the
                        // group itself is reported, through "toRoomId".
                        case REPORT:
                            context.startActivity(new Intent(context, ReportActivity.class).putExtra("toRoomId", sessionId)
                                    .putExtra("isP2P", false).putExtra("reason", item.getTitle().toString()));
                            break;
                    }
                    return true;
                });
                menu.show();
            }
        });
        return c;
    }

    /** Menu id of each report reason (the reason is the item's title). */
    private static final int REPORT = 10;

    /** The reasons a report can give. */
    private static final String[] REASONS = {"广告", "诈骗", "色情", "其他"};

    /** "举报" with its reasons as a sub-menu. */
    private static void addReportMenu(PopupMenu menu) {
        // The parent item gets id 9, which no switch case uses; the listeners skip it through
        // hasSubMenu.
        android.view.SubMenu report = menu.getMenu().addSubMenu(0, 9, 0, "举报");
        for (String reason : REASONS) {
            // All reasons share id REPORT and order 0, which keeps the order of REASONS.
            report.add(0, REPORT, 0, reason);
        }
    }

    /** "举报" of a message: its reasons, then the report of the message's sender. */
    private static void reportSender(Context context, IMMessage message) {
        // which is the index of the tapped row, so the reason is REASONS[which]. The report always
        // goes out as a one-to-one report of the message's sender, even when the message came from
        // a group chat.
        new AlertDialog.Builder(context).setTitle("举报").setItems(REASONS, (dialog, which) ->
                context.startActivity(new Intent(context, ReportActivity.class).putExtra("toAxCode", message.getFromAccount())
                        .putExtra("isP2P", true).putExtra("reason", REASONS[which]))).show();
    }

    /** A message's favourites type: 1 text, 2 voice, 3 image, 4 video; 0 when it cannot be saved. */
    private static int collectType(IMMessage message) {
        // A text message with no attachment is type 1; otherwise the attachment class decides. A
        // null attachment fails every instanceof and gives 0, and so does a file message's
        // FileAttachment.
        MsgAttachment a = message.getAttachment();
        if (message.getMsgType() == MsgTypeEnum.text && a == null) {
            return 1;
        }
        return a instanceof AudioAttachment ? 2 : a instanceof ImageAttachment ? 3 : a instanceof VideoAttachment ? 4 : 0;
    }

    /**
     * Saves a text, image, voice or video message to the favourites (COLLECT: type 1-4 with the JSON
     * of TextBean, ImageBean, AudioBean or VideoBean); other kinds cannot be saved.
     */
    private static void collect(final Context context, IMMessage message) {
        // The sender's account stands in as the nickname when the user-info provider returns
        // nothing for it.
        String fromNick = message.getFromAccount();
        if (NimUIKit.getUserInfoProvider().getUserInfo(fromNick) != null) {
            fromNick = NimUIKit.getUserInfoProvider().getUserInfo(fromNick).getName();
        }
        // The time stored is when the message is saved, not when it was sent, to the minute and in
        // the device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        Object bean;
        int type = collectType(message);
        MsgAttachment a = message.getAttachment();
        // Each branch casts the attachment to the class collectType matched, so type and cast
        // always agree: type 3, for instance, means an ImageAttachment.
        if (type == 1) {
            bean = new TextBean(fromNick, message.getContent(), date);
        } else if (type == 2) {
            bean = new AudioBean(((AudioAttachment) a).getPath(), ((AudioAttachment) a).getDuration(), fromNick, date);
        } else if (type == 3) {
            String path = ((ImageAttachment) a).getPath();
            // The name is the last path segment, so a path ending in "/photo.jpg" yields
            // "photo.jpg".
            bean = new ImageBean(path, new java.io.File(path).getName(), fromNick, date);
        } else if (type == 4) {
            bean = new VideoBean(((VideoAttachment) a).getPath(), ((VideoAttachment) a).getDuration(), fromNick, date);
        } else {
            ToastHelper.showToast(context, "该消息不能收藏");
            return;
        }
        // "type" is the number 1 to 4, and "content" is the bean serialized to a JSON string.
        // These are the same bean classes CollectAction decodes picked favourites with.
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("content", new Gson().toJson(bean));
        // Created up front on the main looper so the network callback can post its toast to the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpClient.getInstance(context).postWithHeader(APIModel.COLLECT, map,
                SharedPreferencesUtil.getInstance(context).getSP("access_token"), new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        // The response is decoded with InitPayPasswordBean, of which only the
                        // error code and error text are used.
                        InitPayPasswordBean bean = new Gson().fromJson(response.body().string(), InitPayPasswordBean.class);
                        main.post(() -> ToastHelper.showToast(context, bean.getErrorCode() == 0 ? "收藏成功" : bean.getErrorStr()));
                    }

                    @Override
                    public void failed(IOException e) {
                    }
                });
    }
}
