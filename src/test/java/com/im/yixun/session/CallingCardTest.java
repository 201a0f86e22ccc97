/*
 * Sends calling cards from a one-to-one chat with Bob. The picker lists the three friends, taps
 * toggle each row's check mark, and confirming returns the picks, which the chat sends as one card
 * each. Rows are reached through view holders, so the RecyclerView is measured and laid out before
 * every lookup. After a new sign-in the adapter fetches names again, and a rebound row must show
 * no stale name. Bob then sees Carol's and Dave's cards with names filled in, and a tap opens the
 * profile.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.session.activity.SendCallingCardActivity;
import com.im.yixun.session.adapter.FriendCallingCardAdapter;
import com.im.yixun.session.extension.CallingCardAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Calling card: the "名片" action opens the friend picker (check marks; confirming with none picked
 * asks for one), each picked friend goes out as one card; the other side's bubble shows the
 * friend's avatar and name and opens the friend's profile.
 */
public class CallingCardTest extends ChatTestBase {

    @Test
    public void pickFriendsSendCardsOpenProfile() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account dave = newAccount("Dave");
        Account me = newAccount("Me");
        befriend(me, bob);
        befriend(me, carol);
        befriend(me, dave);

        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        tapAction(chat, R.string.input_panel_calling_card);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SendCallingCardActivity.class.getName(), pick.intent.getComponent().getClassName());

        SendCallingCardActivity picker = Robolectric.buildActivity(SendCallingCardActivity.class, pick.intent).setup().get();
        assertEquals("请选择好友", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        // Confirming with nothing picked shows a toast and keeps the picker open.
        click(picker, R.id.confirm);
        waitForToast("请先选择好友");
        assertFalse(picker.isFinishing());

        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        FriendCallingCardAdapter adapter = (FriendCallingCardAdapter) rows.getAdapter();
        assertEquals(3, adapter.getData().size());
        // Carol is tapped once and Dave three times, so each tap toggles; Bob is never tapped.
        for (String friend : new String[]{carol.axCode, dave.axCode, dave.axCode, dave.axCode}) {
            int position = 0;
            // Rows are found by account rather than by assumed positions.
            while (!adapter.getData().get(position).getAccount().equals(friend)) {
                position++;
            }
            // Without a layout pass the RecyclerView has no view holders, and
            // findViewHolderForAdapterPosition returns null.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            View item = rows.findViewHolderForAdapterPosition(position).itemView;
            item.performClick();
        }
        // Dave ticked, unticked, ticked again: Carol and Dave are picked, each shown checked
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 3; i++) {
            ImageView mark = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgSelect);
            boolean picked = !adapter.getData().get(i).getAccount().equals(bob.axCode);
            // getCreatedFromResId tells which drawable the mark was set from: check for Carol and
            // Dave, un_check for Bob.
            assertEquals(picked ? R.drawable.check : R.drawable.un_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // names are fetched anew after a sign-in: a row rebound to a friend whose name is not back yet
        // shows no stale name, and once bound back to the first friend it keeps that name
        signIn(me);
        UserService users = NIMClient.getService(UserService.class);
        String account0 = adapter.getData().get(0).getAccount(), account1 = adapter.getData().get(1).getAccount();
        // Only the first friend's info is fetched, so the second friend's name is not cached when
        // the row is rebound to it.
        String name0 = await(users.fetchUserInfo(List.of(account0))).get(0).getName();
        BaseViewHolder holder = (BaseViewHolder) rows.findViewHolderForAdapterPosition(0);
        // Binding the first row's holder to position 1 before that name arrives must leave the
        // nickname empty.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.<TextView>getView(R.id.tv_nickname).getText().toString());
        adapter.onBindViewHolder(holder, 0);
        waitFor("the second name", () -> users.getUserInfo(account1) != null);
        // Running the queued main-thread work lets any late name callback from the position-1 bind
        // land before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name0, holder.<TextView>getView(R.id.tv_nickname).getText().toString());
        click(picker, R.id.confirm);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is delivered by hand; two messages mean one per picked friend.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitForMessages(chat, 2);

        // Bob sees two cards: Carol's and Dave's
        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 2);
        // The first card carries Carol's account as its friend.
        assertEquals(carol.axCode, ((CallingCardAttachment) messages(bobsChat).getMessage(0).getAttachment()).getFriendAccount());
        View card = row(bobsChat, 0);
        TextView name = card.findViewById(R.id.name);
        waitFor("Carol's name", () -> "Carol".contentEquals(name.getText()));
        // A card's row summary reads [名片] after the sender's name.
        waitForRow(bobsChat, 0, "Me: [名片]");
        card.findViewById(R.id.calling_card).performClick();
        Intent profile = shadowOf(bobsChat).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens for the friend on the card, not for the sender.
        assertEquals(carol.axCode, profile.getStringExtra("EXTRA_ACCOUNT"));
        TextView second = row(bobsChat, 1).findViewById(R.id.name);
        waitFor("Dave's name", () -> "Dave".contentEquals(second.getText()));
    }
}
