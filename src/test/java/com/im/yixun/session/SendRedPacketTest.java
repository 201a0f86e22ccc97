/*
 * Drives SendRedPacketActivity from real chats against the test server and checks balances in fen
 * afterwards. The one-to-one test tries a total above the 100.00 balance and a wrong password,
 * then pays 12.34 and finds the packet message in the chat. The group test sends one packet of
 * each kind and follows the running balance. The last test makes the IM cloud unreachable, or
 * names an unknown group, and expects the screens to give up with the network toast.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.im.yixun.R;
import com.im.yixun.main.activity.BelowRedPacketActivity;
import com.im.yixun.main.activity.SendRedPacketActivity;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * Sending from the chat's red-packet action: the pay password is checked, the total leaves the
 * balance and the server posts the packet into the chat; a wrong password or a total above the
 * balance shows the server's text and takes nothing.
 */
public class SendRedPacketTest extends RedPacketTestBase {

    @Test
    public void oneToOnePacketReachesTheChat() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        wallet(me, 10000);
        signInWithWallet(me);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        SendRedPacketActivity send = openSend(chat);
        // type 0 marks a one-to-one packet, with toAxCode as its receiver.
        assertEquals(0, send.getIntent().getIntExtra("type", -1));
        assertEquals(bob.axCode, send.getIntent().getStringExtra("toAxCode"));

        // above the balance: the server's text, nothing taken
        setText(send, R.id.input_money, "100.01");
        assertEquals("100.01", text(send, R.id.tv_money));
        pay(send, PAY_PASSWORD);
        waitForUiToast("余额不足");
        assertEquals(10000, balance(me));

        // a wrong pay password: the server's text, the dialog again
        setText(send, R.id.input_money, "12.34");
        // 111111 differs from PAY_PASSWORD, so the server refuses it.
        Dialog dialog = pay(send, "111111");
        waitForUiToast("支付密码错误");
        // The refusal closes that dialog and shows a new one, still for the typed amount.
        waitForUi("the dialog again", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != dialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12.34", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvMoney)));
        assertEquals(10000, balance(me));

        ((android.widget.TextView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.passwordInputView)).getChildAt(0)).setText(PAY_PASSWORD);
        // The right password typed into the new dialog pays without tapping send again; the screen
        // closes once the payment goes through.
        waitForFinish(send);
        // 12.34 yuan is 1234 fen: 10000 - 1234 = 8766.
        assertEquals(10000 - 1234, balance(me));
        waitForMessages(chat, 1);
        RedPacketAttachment packet = (RedPacketAttachment) messages(chat).getMessage(0).getAttachment();
        // No words were typed, so the packet carries the screen's default greeting.
        assertEquals("恭喜发财，大吉大利", packet.getRpContent());
        assertEquals(me.axCode, messages(chat).getMessage(0).getFromAccount());
    }

    @Test
    public void groupPacketsOfEachKind() throws Exception {
        Account bob = newAccount("Bob");
        Account cat = newAccount("Cat");
        Account me = newAccount("Me");
        String team = newTeam(me, bob, cat);
        wallet(me, 10000);
        signInWithWallet(me);
        SessionActivity chat = openChat(team, SessionTypeEnum.Team);

        // 拼手气 (the default): the amount is the total
        SendRedPacketActivity send = openSend(chat);
        // A group chat opens the screen with type 1.
        assertEquals(1, send.getIntent().getIntExtra("type", -1));
        waitForUi("the group's size", () -> "本群共3人".equals(text(send, R.id.team_number)));
        setText(send, R.id.input_count, "3");
        // Three shares of a 0.30 total, so 30 fen leave the balance.
        setText(send, R.id.input_money, "0.30");
        setText(send, R.id.input_words, "拼手气");
        pay(send, PAY_PASSWORD);
        waitForFinish(send);
        assertEquals(10000 - 30, balance(me));

        // 普通: the amount is per packet, the total is amount × count
        SendRedPacketActivity fixed = openSend(chat);
        click(fixed, R.id.change_red_type);
        PopupWindow kinds = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(kinds.getContentView().findViewById(R.id.putong).performClick());
        setText(fixed, R.id.input_count, "2");
        setText(fixed, R.id.input_money, "1.50");
        // 1.50 per packet times 2 packets shows 3.00, and the pay dialog asks for the same.
        assertEquals("3.00", text(fixed, R.id.tv_money));
        assertEquals("3.00", text(pay(fixed, PAY_PASSWORD).findViewById(R.id.tvMoney)));
        waitForFinish(fixed);
        assertEquals(10000 - 30 - 300, balance(me));

        // 专属: one member chosen; the button waits for the member and the amount
        SendRedPacketActivity only = openSend(chat);
        click(only, R.id.change_red_type);
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.below).performClick());
        setText(only, R.id.input_money, "2");
        // With only an amount typed, the send button stays off until a member is chosen.
        assertFalse(only.findViewById(R.id.btn_send_red_packet).isEnabled());
        click(only, R.id.below_layout);
        Intent pick = shadowOf(only).getNextStartedActivity();
        assertEquals(BelowRedPacketActivity.class.getName(), pick.getComponent().getClassName());
        BelowRedPacketActivity below = Robolectric.buildActivity(BelowRedPacketActivity.class, pick).setup().get();
        RecyclerView members = below.findViewById(R.id.recyclerView);
        // Two rows for the three-member group: the owner is left out.
        waitForUi("the members but the owner", () -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // A manual measure and layout so findViewHolderForAdapterPosition has laid-out rows to
        // return.
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        // The list's order isn't assumed; the position of the bob account is read from the
        // adapter's data.
        int bobAt = ((com.im.yixun.main.adapter.SortAdapter) members.getAdapter()).getData().get(0).getAccount().equals(bob.axCode) ? 0 : 1;
        members.findViewHolderForAdapterPosition(bobAt).itemView.performClick();
        assertTrue(below.isFinishing());
        // Bob's name known to this client, as after the list showed it
        await(com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.uinfo.UserService.class)
                .fetchUserInfo(java.util.Collections.singletonList(bob.axCode)));
        // Robolectric does not pass results between built activities, so the picker's result code
        // and intent are handed to the send screen by hand.
        shadowOf(only).receiveResult(pick, shadowOf(below).getResultCode(), shadowOf(below).getResultIntent());
        assertEquals("Bob", text(only, R.id.to_send_name));
        assertTrue(only.findViewById(R.id.btn_send_red_packet).isEnabled());
        pay(only, PAY_PASSWORD);
        waitForFinish(only);
        // The exclusive packet of 2 costs 200 fen, leaving 10000 - 30 - 300 - 200 = 9470.
        assertEquals(10000 - 30 - 300 - 200, balance(me));

        waitForMessages(chat, 3);
        // Position 0 is the first packet sent, the lucky-draw one carrying its typed words;
        // position 2 is the exclusive one, with rpType 3.
        assertEquals("拼手气", ((RedPacketAttachment) messages(chat).getMessage(0).getAttachment()).getRpContent());
        assertEquals(3, ((RedPacketAttachment) messages(chat).getMessage(2).getAttachment()).getRpType());
    }

    @Test
    public void failedLookUpsOnOpenAreTold() throws Exception {
        signInWithWallet(newAccount("Me"));
        // the IM cloud out of reach: without the sender's own profile no packet can be sent
        System.setProperty("stub.server", "http://127.0.0.1:1");
        try {
            waitForFinish(Robolectric.buildActivity(SendRedPacketActivity.class, new Intent().putExtra("type", 0).putExtra("toAxCode", "x")).setup().get());
        } finally {
            System.clearProperty("stub.server");
        }
        waitForUiToast("网络异常，请稍后再试");
        // an unknown group: the member query fails
        org.robolectric.shadows.ShadowToast.reset();
        Robolectric.buildActivity(SendRedPacketActivity.class, new Intent().putExtra("type", 1).putExtra("toAxCode", "nosuchteam")).setup();
        waitForUiToast("网络异常，请稍后再试");
        // The member picker closes itself after the same failed query.
        waitForFinish(Robolectric.buildActivity(BelowRedPacketActivity.class, new Intent().putExtra("teamId", "nosuchteam")).setup().get());
    }

    private static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
