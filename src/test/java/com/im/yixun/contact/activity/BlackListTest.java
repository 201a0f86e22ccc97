/*
 * Blacklists Bob through the SDK as Me, then opens the blacklist screen from the main activity and
 * removes him with the row's action button. It checks the list, the empty hint and the SDK's own
 * blacklist after the removal.
 */
package com.im.yixun.contact.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The blacklist from the contacts tab: lists the blacklisted users; removing one works.
 */
public class BlackListTest extends ContactTestBase {

    @Test
    public void listsAndRemoves() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        await(NIMClient.getService(FriendService.class).addToBlackList(bob.axCode));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.black_list);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BlackListActivity.class.getName(), intent.getComponent().getClassName());
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // This row is the one clicked below; the wait builds a new row on each check so it reads
        // the name as it loads.
        View row = list.getAdapter().getView(0, null, list);
        waitFor("Bob's name", () -> "Bob".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString()));

        row.findViewById(R.id.action).performClick();
        waitForToast("移出黑名单成功");
        // After the removal toast the adapter is empty, the empty hint is visible and the SDK
        // reports no blacklisted users.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tip).getVisibility());
        assertEquals(0, NIMClient.getService(FriendService.class).getBlackList().size());
    }
}
