/*
 * Sets up a friendship and a sent message, pays a recharge, then opens the main screen and polls
 * the conversations tab until both conversations are listed. The wallet conversation comes first
 * because the recharge happened after the message. The test then taps each row and builds the
 * started SessionActivity from the intent the main screen fired. It checks the wallet's recharge
 * notice and the first row of the friend's chat.
 */
package com.im.yixun.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.session.ChatTestBase;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The conversations tab: the user's chats, newest first, each opening its chat; among them the wallet
 * service's, with the notice of a paid recharge.
 */
public class SessionListTest extends ChatTestBase {

    @Test
    public void conversationsOpenTheRechargeNoticeAndAFriendsChat() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        // await blocks until the send completes, so the message exists before the recharge and is
        // listed below it.
        await(NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(bob.axCode, SessionTypeEnum.P2P, "hi Bob"), false));
        rechargePaid(me, "100元");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This one-element holder exists because the lambda cannot assign a local variable, so the
        // ListView it finds is passed out through the array.
        ListView[] list = new ListView[1];
        waitFor("the two conversations by name", () -> {
            ViewGroup tab = main.findViewById(R.id.messages_fragment);
            // The tab's first child is taken as the list; a missing or still empty tab yields
            // null, and the poll tries again.
            list[0] = tab == null || tab.getChildCount() == 0 ? null : (ListView) tab.getChildAt(0);
            return list[0] != null && list[0].getAdapter().getCount() == 2
                    && "钱包助手".equals(cell(list[0], 0, android.R.id.text1)) && "Bob".equals(cell(list[0], 1, android.R.id.text1));
        });
        // The 100元 recharge shows as ￥100.00, followed by two spaces and a stamp of the shape
        // dd-dd dd:dd.
        assertTrue(cell(list[0], 0, android.R.id.text2).matches("充值到账 ￥100\\.00  \\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(cell(list[0], 1, android.R.id.text2).startsWith("hi Bob  "));

        // getNextStartedActivity pops the intent started by this click, so each click must be read
        // before the next click starts another activity.
        list[0].performItemClick(null, 0, 0);
        SessionActivity wallet = Robolectric.buildActivity(SessionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForMessages(wallet, 1);
        assertEquals("充值到账", ((TextView) row(wallet, 0).findViewById(R.id.title)).getText().toString());

        list[0].performItemClick(null, 1, 1);
        SessionActivity chat = Robolectric.buildActivity(SessionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(bob.axCode, chat.getIntent().getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        waitForMessages(chat, 1);
        // The friend chat's only row is prefixed with the sender's name, here Me.
        waitForRow(chat, 0, "Me: hi Bob");
    }

    /**
     * This builds a fresh row from the adapter with no recycled view, so the text comes from the
     * adapter's data even when the row is not laid out.
     */
    private static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
