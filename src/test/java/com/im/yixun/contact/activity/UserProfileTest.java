/*
 * Checks the profile screen for a friend and for a stranger, using two fresh accounts and a
 * profile intent built by hand with EXTRA_ACCOUNT. The friend case makes Bob a friend through the
 * SDK first, then drives chat, alias and blacklist from one profile and finally signs in as Bob to
 * read the message on his side. The stranger case only checks which controls show.
 */
package com.im.yixun.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A friend's profile: name, number, chat (messages reach the other side), alias, blacklist toggle.
 */
public class UserProfileTest extends ContactTestBase {

    /**
     * Reads a TextView's current text on the profile by id.
     */
    private static String text(UserProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void friendProfileChatsSetsAliasAndBlacklists() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        FriendService friends = NIMClient.getService(FriendService.class);
        // Direct add makes Bob a friend with no verification step, so the profile opens in its
        // friend layout without an add button.
        await(friends.addFriend(new AddFriendData(bob.axCode, VerifyType.DIRECT_ADD, "")));

        Intent intent = new Intent().putExtra("EXTRA_ACCOUNT", bob.axCode);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                intent.setClassName("com.im.yixun", UserProfileActivity.class.getName())).setup().get();
        waitFor("Bob's name", () -> "Bob".equals(text(profile, R.id.name)));
        assertEquals("亿迅账号：" + bob.axCode, text(profile, R.id.desc));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add).getVisibility());

        // chat
        click(profile, R.id.btn_chat);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, chat).setup().get();
        // The session screen is found by child position: the content root's first child holds the
        // message list at index 1 and the input bar at index 2, whose children are the text field
        // and the send control.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) session.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout bar = (LinearLayout) root.getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("你好");
        bar.getChildAt(1).performClick();
        ListView messages = (ListView) root.getChildAt(1);
        // Each list item is a plain string of sender name, colon and text, so the one sent message
        // reads as Me: 你好.
        waitFor("the message", () -> messages.getCount() == 1 && "Me: 你好".equals(messages.getAdapter().getItem(0)));

        // alias
        click(profile, R.id.alias_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alias dialog's custom view is the EditText itself.
        EditText alias = (EditText) shadowOf(dialog).getView();
        alias.setText("老鲍");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("备注已保存");
        // Once saved, the name line shows the alias and the nickname moves to the nick line.
        assertEquals("老鲍", text(profile, R.id.name));
        assertEquals("昵称：Bob", text(profile, R.id.nick));

        // blacklist
        CheckBox black = profile.findViewById(R.id.black_toggle);
        // The checkbox toggles both ways; each toast is awaited before the SDK's blacklist is
        // checked.
        black.performClick();
        waitForToast("已加入黑名单");
        assertTrue(friends.isInBlackList(bob.axCode));
        black.performClick();
        waitForToast("已移出黑名单");
        assertEquals(0, friends.getBlackList().size());

        // Bob sees the message from Me
        signIn(bob);
        // Bob reuses the chat intent but points EXTRA_ACCOUNT at Me, opening the same conversation
        // from his side.
        SessionActivity bobsChat = Robolectric.buildActivity(SessionActivity.class,
                new Intent(chat).putExtra(SessionActivity.EXTRA_ACCOUNT, me.axCode)).setup().get();
        ListView bobsMessages = (ListView) ((LinearLayout) ((android.view.ViewGroup) bobsChat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitFor("Bob's copy", () -> bobsMessages.getCount() == 1);
    }

    @Test
    public void strangerProfileOffersAdd() throws Exception {
        Account stranger = newAccount("Sam");
        Account me = newAccount("Me");
        signIn(me);
        Intent intent = new Intent().setClassName("com.im.yixun", UserProfileActivity.class.getName())
                .putExtra("EXTRA_ACCOUNT", stranger.axCode);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Without a friendship the add button shows while chat and the friend-only section are
        // gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_chat).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.friend_layout).getVisibility());
    }
}
