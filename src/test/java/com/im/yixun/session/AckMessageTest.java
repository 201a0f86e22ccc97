/*
 * Checks the group read-receipt action end to end with three accounts. The action is absent from a
 * one-to-one chat. The text screen refuses an empty message and returns its text as extra_content,
 * and that result is handed back to the chat by hand. A member who signs in and opens the chat
 * marks the message read, and the detail screen's two tabs then list who read and who did not. A
 * second test checks the member limit with 101 members.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.im.yixun.R;
import com.im.yixun.session.activity.AckMsgInfoActivity;
import com.im.yixun.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Read receipt in a group: the action (groups only) opens the text screen, whose text goes out as a
 * text message asking for receipts; members who open the chat have read it; a long press on the
 * message shows the read and unread tabs.
 */
public class AckMessageTest extends ChatTestBase {

    @Test
    public void sendAckMessageAndSeeWhoRead() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account me = newAccount("Me");
        befriend(me, bob);
        SessionActivity oneToOne = openChat(bob.axCode, SessionTypeEnum.P2P);
        // Bob is a friend, so the one-to-one chat opens, yet its action list has no read-receipt
        // entry.
        assertFalse(actionTitles(oneToOne).contains("已读回执"));
        String tid = newTeam(me, bob, carol);

        SessionActivity group = openChat(tid, SessionTypeEnum.Team);
        tapAction(group, R.string.input_panel_ack_msg);
        ShadowActivity.IntentForResult ask = shadowOf(group).getNextStartedActivityForResult();
        SendAckMsgActivity text = Robolectric.buildActivity(SendAckMsgActivity.class, ask.intent).setup().get();
        click(text, R.id.ack_msg_send);
        waitForToast("请输入消息内容");
        ((EditText) text.findViewById(R.id.ack_msg_content)).setText("明天开会");
        click(text, R.id.ack_msg_send);
        assertTrue(text.isFinishing());
        assertEquals("明天开会", shadowOf(text).getResultIntent().getStringExtra("extra_content"));
        // Robolectric does not pass results between activities, so the text screen's result intent
        // is delivered to the chat here.
        shadowOf(group).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        waitForMessages(group, 1);
        // needMsgAck on the sent message shows it went out asking for receipts.
        assertTrue(messages(group).getMessage(0).needMsgAck());

        // Bob opens the group chat and so reads it; Carol does not
        signIn(bob);
        SessionActivity bobsGroup = openChat(tid, SessionTypeEnum.Team);
        waitForMessages(bobsGroup, 1);
        waitForRow(bobsGroup, 0, "Me: 明天开会");

        signIn(me);
        SessionActivity again = openChat(tid, SessionTypeEnum.Team);
        waitForMessages(again, 1);
        ListView list = list(again);
        // The long-press listener returns true when it handles the press, and here it opens the
        // receipt detail with the message as a serializable extra.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(again, 0), 0, 0));
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(AckMsgInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("明天开会", ((IMMessage) detail.getSerializableExtra("message")).getContent());
        AckMsgInfoActivity info = Robolectric.buildActivity(AckMsgInfoActivity.class, detail).setup().get();
        ViewPager pager = info.findViewById(R.id.ack_msg_pager);
        // The pager has no adapter until the receipts load, so polling for one waits for the
        // reply.
        waitFor("the receipts", () -> pager.getAdapter() != null);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("已读", tabs.getPageTitle(0).toString());
        assertEquals("未读", tabs.getPageTitle(1).toString());
        assertEquals("Bob", names(tabs, 0));
        assertEquals("Carol", names(tabs, 1));
    }

    @Test
    public void groupOfMoreThan100GetsNoReceiptMessage() throws Exception {
        Account me = newAccount("Me");
        // 100 new members plus me make 101, over the limit the toast names.
        Account[] members = new Account[100];
        for (int i = 0; i < members.length; i++) {
            members[i] = newAccount(null);
        }
        String tid = newTeam(me, members);
        SessionActivity group = openChat(tid, SessionTypeEnum.Team);
        tapAction(group, R.string.input_panel_ack_msg);
        waitForToast("已读回执适用于小于100人的群");
        // No activity was started for a result, so the text screen never opens.
        assertEquals(null, shadowOf(group).getNextStartedActivityForResult());
    }

    /**
     * Joins the items of the tab's list by their string form, separated by commas; here each tab
     * holds one name, and an empty list gives an empty string.
     */
    private static String names(FragmentPagerAdapter tabs, int tab) {
        ListView list = (ListView) tabs.getItem(tab).getView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.getAdapter().getItem(i));
        }
        return sb.toString();
    }
}
