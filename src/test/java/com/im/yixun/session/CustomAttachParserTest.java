/*
 * Checks that custom messages come back as the right attachment class. The test signs in as me and
 * sends each raw JSON string in SENT to bob, then opens bob's chat with me. It compares each
 * listed message's attachment class with the expected name in the same SENT row, and then checks a
 * few parsed fields. SENT's order matters because rows are reached by index.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.im.yixun.session.extension.CallingCardAttachment;
import com.im.yixun.session.extension.DefaultCustomAttachment;
import com.im.yixun.session.extension.GuessAttachment;
import com.im.yixun.session.extension.MultiRetweetAttachment;
import com.im.yixun.session.extension.RTSAttachment;
import com.im.yixun.session.extension.RechargeAttachment;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.im.yixun.session.extension.RedPacketOpenedAttachment;
import com.im.yixun.session.extension.ShackAttachment;
import com.im.yixun.session.extension.SnapChatAttachment;
import com.im.yixun.session.extension.StickerAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;

/**
 * The attachment parser the app registers at start: each custom message another client sent is
 * read back, on the receiver's chat screen, as the class of its type; an unknown type as
 * DefaultCustomAttachment; text that is not JSON as no attachment (a plain row).
 */
public class CustomAttachParserTest extends ChatTestBase {

    /**
     * Each entry pairs the exact text sent with the class the receiver should build, or null where
     * no attachment should result; the last two cover a type with no class of its own and text
     * that is not JSON.
     */
    private static final String[][] SENT = {
            {"{\"type\":1,\"data\":{\"value\":2}}", GuessAttachment.class.getName()},
            {"{\"type\":2,\"data\":{\"path\":\"/x.jpg\",\"size\":3}}", SnapChatAttachment.class.getName()},
            {"{\"type\":3,\"data\":{\"catalog\":\"a\"}}", StickerAttachment.class.getName()},
            {"{\"type\":4,\"data\":{}}", RTSAttachment.class.getName()},
            {"{\"type\":5,\"data\":{}}", ShackAttachment.class.getName()},
            {"{\"type\":6,\"data\":{\"friendAccount\":\"yx1\"}}", CallingCardAttachment.class.getName()},
            {"{\"type\":15,\"data\":{}}", MultiRetweetAttachment.class.getName()},
            {"{\"type\":101,\"data\":{\"content\":\"恭喜\",\"redPacketId\":\"r1\",\"title\":\"t\",\"redPacketType\":0,\"isOpen\":false}}",
                    RedPacketAttachment.class.getName()},
            {"{\"type\":102,\"data\":{}}", RedPacketOpenedAttachment.class.getName()},
            {"{\"type\":103,\"data\":{\"content\":\"1\",\"type\":1}}", RechargeAttachment.class.getName()},
            {"{\"type\":77,\"data\":{\"k\":\"v\"}}", DefaultCustomAttachment.class.getName()},
            {"{not json", null},
    };

    @Test
    public void everyTypeParsesBackToItsClass() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        MsgService msgs = NIMClient.getService(MsgService.class);
        for (String[] s : SENT) {
            String json = s[0];
            // The attachment is a lambda returning the entry's text unchanged, so what is sent is
            // exactly SENT's string, malformed or not.
            MsgAttachment raw = send -> json;
            // Each send is awaited before the next, so list positions are expected to match SENT's
            // indices.
            await(msgs.sendMessage(MessageBuilder.createCustomMessage(bob.axCode, SessionTypeEnum.P2P, "消息", raw), false));
        }

        // Switching to bob makes this a receiving screen, where the app's parser rebuilds each
        // attachment from the stored text.
        signIn(bob);
        SessionActivity chat = openChat(me.axCode, SessionTypeEnum.P2P);
        // Waits for exactly as many rows as were sent; an extra or missing message keeps it
        // waiting.
        MsgAdapter list = waitForMessages(chat, SENT.length);
        for (int i = 0; i < SENT.length; i++) {
            MsgAttachment a = list.getMessage(i).getAttachment();
            // The sent JSON is the assertion message, so a mismatch names the offending entry.
            if (SENT[i][1] == null) {
                assertNull(SENT[i][0], a);
            } else {
                assertEquals(SENT[i][0], SENT[i][1], a.getClass().getName());
            }
        }
        // Entry 0 sent value 2, which GuessAttachment reads back as Jiandao.
        assertEquals(GuessAttachment.Guess.Jiandao, ((GuessAttachment) list.getMessage(0).getAttachment()).getValue());
        assertEquals("yx1", ((CallingCardAttachment) list.getMessage(5).getAttachment()).getFriendAccount());
        // the unknown type keeps its data; the malformed one is a plain row with its text
        assertEquals("{\"k\":\"v\"}", ((DefaultCustomAttachment) list.getMessage(10).getAttachment()).getContent());
        // Entry 11 is the text that is not JSON, so it is listed as an ordinary row of sender name
        // and message text.
        waitForRow(chat, 11, "Me: 消息");
    }
}
