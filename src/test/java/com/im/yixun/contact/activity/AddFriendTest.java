/*
 * Runs the add-friend path end to end against the server with two fresh accounts. Starting as Me
 * on the contacts tab with no contacts, it opens the add menu, searches an unknown number, then
 * Bob's number, opens his profile and adds him. Each next screen is built from the intent the
 * previous one started, so those intents carry all state between screens.
 */
package com.im.yixun.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.main.model.MainTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding a friend by number from the "+" menu: both accounts then list each other; an unknown
 * number shows the server's text.
 */
public class AddFriendTest extends ContactTestBase {

    @Test
    public void addByNumberThenBothSeeEachOther() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ((ViewPager) activity.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.CONTACT.tabIndex);
        TextView count = activity.findViewById(R.id.count);
        // The count label starts at zero contacts for a newly registered account.
        assertEquals("0位联系人", count.getText().toString());

        click(activity, R.id.add_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.add_friends).performClick());
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());

        AddFriendActivity search = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
        // A number no account has should bring the server's not-found message as a toast.
        setText(search, R.id.search_edit, "00000000");
        click(search, R.id.search_btn);
        waitForToast("用户不存在");

        setText(search, R.id.search_edit, bob.txNo);
        click(search, R.id.search_btn);
        Intent profileIntent = waitForStarted(search);
        // The search resolves the number to Bob's IM account and hands it to the profile as
        // EXTRA_ACCOUNT.
        assertEquals(bob.axCode, profileIntent.getStringExtra("EXTRA_ACCOUNT"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        waitFor("Bob's name", () -> "Bob".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        // Before the add the chat button is hidden; after the success toast chat shows and the add
        // button hides.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_chat).getVisibility());
        click(profile, R.id.btn_add);
        waitForToast("添加好友成功");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_chat).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add).getVisibility());

        // back on the contacts tab
        main.pause().resume();
        // Pausing and resuming the main activity stands in for returning to it, which is when the
        // count is expected to become one.
        waitFor("Bob in the list", () -> "1位联系人".equals(count.getText().toString()));

        signIn(bob);
        // A fresh main activity after switching to Bob checks that the friendship shows on his
        // side too.
        MainActivity bobsMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView bobsCount = bobsMain.findViewById(R.id.count);
        waitFor("Me in Bob's list", () -> "1位联系人".equals(bobsCount.getText().toString()));
    }
}
