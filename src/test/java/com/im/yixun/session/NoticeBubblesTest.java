/*
 * Renders two custom message bubbles and checks their views. Two red-packet messages, one unopened
 * and one opened, are sent straight through the message service. They are viewed first from the
 * sender's side (send layout shown) and then from the receiver's (receive layout, faded when
 * opened). For the wallet account's chat, a one-row notice joins a recharge notice. The list
 * adapter is then made to rebind the one-row notice's view for the recharge notice, which proves
 * that rows hidden by a shorter notice come back.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;

/**
 * The red-packet bubble (sent and received layouts, dimmed once opened) and the recharge notice the
 * wallet service posts after a paid recharge (title, amount, subtitle, its rows; a reused row
 * shows every row of another notice).
 */
public class NoticeBubblesTest extends ChatTestBase {

    @Test
    public void redPacketBubbleShowsItsFields() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        MsgService msgs = NIMClient.getService(MsgService.class);
        // The unopened packet is sent first so it lands at position 0 and the opened one at
        // position 1; the row checks below rely on that order.
        for (boolean open : new boolean[]{false, true}) {
            RedPacketAttachment packet = new RedPacketAttachment();
            packet.setRpId(open ? "rp-2" : "rp-1");
            packet.setRpContent(open ? "已领过的" : "恭喜发财");
            packet.setRpTitle("红包");
            packet.setOpen(open);
            // await blocks until the send completes; the false argument is sendMessage's resend
            // flag, so each packet goes out as a new message.
            await(msgs.sendMessage(MessageBuilder.createCustomMessage(bob.axCode, SessionTypeEnum.P2P, "[红包]", packet), false));
        }
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        waitForMessages(chat, 2);
        View sent = row(chat, 0);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.bri_send).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.bri_rev).getVisibility());
        assertEquals("恭喜发财", ((TextView) sent.findViewById(R.id.tv_bri_mess_send)).getText().toString());

        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 2);
        View received = row(bobsChat, 0);
        assertEquals(View.GONE, received.findViewById(R.id.bri_send).getVisibility());
        assertEquals(View.VISIBLE, received.findViewById(R.id.bri_rev).getVisibility());
        assertEquals("恭喜发财", ((TextView) received.findViewById(R.id.tv_bri_mess_rev)).getText().toString());
        // Full alpha for the unopened packet, against 0.6 for the opened one below, is how the
        // received bubble marks a packet already taken.
        assertEquals(1.0f, received.findViewById(R.id.bri_rev).getAlpha(), 0.001);
        View opened = row(bobsChat, 1);
        assertEquals("已领过的", ((TextView) opened.findViewById(R.id.tv_bri_mess_rev)).getText().toString());
        assertEquals(0.6f, opened.findViewById(R.id.bri_rev).getAlpha(), 0.001);
    }

    @Test
    public void rechargeNoticeShowsItsRows() throws Exception {
        Account me = newAccount("Me");
        // the paid recharge's notice, then a one-row notice (as another client may post it)
        rechargePaid(me, "5000元");
        MsgAttachment oneRow = send -> "{\"type\":103,\"data\":{\"title\":\"退款\",\"content\":\"5\",\"subTitle\":\"退款金额\",\"type\":2,"
                + "\"line1\":{\"key\":\"原因\",\"value\":\"订单取消\"}}}";
        await(NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createCustomMessage("yixun_pay", SessionTypeEnum.P2P, "退款", oneRow), false));
        SessionActivity chat = openChat("yixun_pay", SessionTypeEnum.P2P);
        waitForMessages(chat, 2);

        MsgAdapter list = messages(chat);
        View refund = row(chat, 1);
        assertEquals("退款", text(refund, R.id.title));
        // The content 5 is shown as ￥5.00, and the recharge's amount below as ￥5,000.00: a yuan
        // sign, two decimals and a thousands separator.
        assertEquals("￥5.00", text(refund, R.id.money));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.line1).getVisibility());
        assertEquals(View.GONE, refund.findViewById(R.id.line2).getVisibility());

        // the same row reused for the recharge notice shows all of its rows again
        View notice = list.getView(0, refund, list(chat));
        // assertSame proves the adapter bound the passed convertView instead of inflating a new
        // one. Any line the one-row notice hid is therefore still hidden unless the binding shows
        // it again.
        assertSame(refund, notice);
        // Position 0 is the recharge notice posted by the wallet account itself, not the one-row
        // notice this client sent.
        assertEquals("yixun_pay", list.getMessage(0).getFromAccount());
        assertEquals("充值到账", text(notice, R.id.title));
        assertEquals("￥5,000.00", text(notice, R.id.money));
        assertEquals("充值金额", text(notice, R.id.subTitle));
        assertEquals("充值方式", text(notice, R.id.key1));
        assertEquals("银行卡", text(notice, R.id.value1));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.line2).getVisibility());
        assertEquals("余额", text(notice, R.id.key3));
        assertEquals("5000.00", text(notice, R.id.value3));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.line3).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.line4).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
