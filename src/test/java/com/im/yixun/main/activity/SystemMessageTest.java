/*
 * Checks the new-friend notice path on MainActivity. A friend add naming Me is made before Me
 * signs in, so the notice is already pending when the main screen builds and shows a badge of 1.
 * Opening 新的朋友 lists the notice under Bob's name. Opening the list alone clears the badge and the
 * SDK's unread count. Tapping the row opens Bob's profile.
 */
package com.im.yixun.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.SystemMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * New-friend notices: the badge on "新的朋友", the notice list, the badge gone once read.
 */
public class SystemMessageTest extends ContactTestBase {

    @Test
    public void badgeThenNoticeThenRead() throws Exception {
        Account me = newAccount("Me");
        Account bob = newAccount("Bob");
        // The add targets Me's account and runs before signIn(me), so the notice waits for Me
        // rather than arriving while the screen is open.
        await(NIMClient.getService(FriendService.class).addFriend(new AddFriendData(me.axCode, VerifyType.DIRECT_ADD, "")));
        signIn(me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.tab_new_msg_label);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        click(main, R.id.new_friend);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), intent.getComponent().getClassName());
        SystemMessageActivity notices = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        ListView list = notices.findViewById(R.id.list);
        waitFor("the notice", () -> list.getCount() == 1);
        // The name is waited for separately from the count, since a row can render before the
        // sender's user info is available.
        waitFor("Bob's name", () -> "Bob".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.name)).getText().toString()));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.desc)).getText().toString().startsWith("已添加你为好友"));
        // The badge is gone before any row is tapped: opening the notice list is what marks
        // notices read.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock());

        row.performClick();
        Intent profile = shadowOf(notices).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened for the notice's sender, Bob, not for the signed-in user.
        assertEquals(bob.axCode, profile.getStringExtra("EXTRA_ACCOUNT"));
    }
}
