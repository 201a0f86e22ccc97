/*
 * Checks the contacts tab of MainActivity. Each row shows a friend's alias when set, otherwise the
 * name, except that a ☆ alias marks the friend starred instead of renaming them. Starred friends
 * come first under a star heading. The rest follow by the leading letter of the shown name, Latin
 * or pinyin, with names starting with # last. The first test also taps the SideBar to jump to a
 * letter, checks the count label, and opens a profile from a row. The second adds a friend while
 * the conversations tab is current and checks the contacts tab picks it up when first shown.
 */
package com.im.yixun.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.main.model.MainTab;
import com.im.yixun.weight.SideBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contacts tab: friends named by alias or name, starred first then by pinyin, the letter jump,
 * the count, a row opening the profile.
 */
public class FriendListTest extends ContactTestBase {

    /**
     * Collects titles only between the list's header and footer views, rendering each row fresh
     * from the adapter, so it yields the friend rows in display order.
     */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** Touches the letter on the side bar. */
    private static void touch(SideBar bar, String letter) {
        int index = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Aims at the vertical middle of the letter's slot, each slot being the bar height divided
        // by the letter count. For example, a 520-pixel bar with 26 letters puts index 11 at (11 +
        // 0.5) × 20 = 230.
        float y = (index + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap at x 5, inside the bar's left
        // edge.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0);
        bar.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0);
        bar.dispatchTouchEvent(up);
    }

    @Test
    public void friendsAreSortedCountedAndOpenTheProfile() throws Exception {
        Account zhang = newAccount("张三");
        Account li = newAccount("李四");
        Account wang = newAccount("王五");
        Account other = newAccount("Bob");
        Account kevin = newAccount("Kevin");
        Account fan = newAccount("#Fan");
        Account dan = newAccount("#Dan");
        Account me = newAccount("我");
        signIn(me);
        FriendService friends = NIMClient.getService(FriendService.class);
        for (Account a : new Account[]{zhang, li, wang, other, kevin, fan, dan}) {
            await(friends.addFriend(new AddFriendData(a.axCode, VerifyType.DIRECT_ADD, "")));
        }
        // The ☆ alias is what puts 王五 in the starred group, yet its row still shows 王五, as the
        // expected order shows.
        await(friends.updateFriendFields(wang.axCode, Collections.singletonMap(FriendFieldEnum.ALIAS, "☆")));
        // 阿明 replaces Bob's name in the row and supplies its letter, A, which places it before
        // Kevin.
        await(friends.updateFriendFields(other.axCode, Collections.singletonMap(FriendFieldEnum.ALIAS, "阿明")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        TextView count = activity.findViewById(R.id.count);
        // the names are not cached yet: the list fills once they are fetched
        waitFor("7 contacts", () -> "7位联系人".equals(count.getText().toString()));
        // Latin and Chinese names in one letter order, names with # last
        assertEquals(List.of("王五", "阿明", "Kevin", "李四", "张三", "#Dan", "#Fan"), shownNames(list));
        // The single header row shifts adapter positions, so the first friend is at position 1.
        assertEquals(1, list.getHeaderViewsCount());

        View first = list.getAdapter().getView(1, null, list);
        // The first friend's catalog shows the starred heading instead of a letter.
        assertEquals("☆ 星标好友", ((TextView) first.findViewById(R.id.catalog)).getText().toString());

        SideBar sidebar = activity.findViewById(R.id.sidebar);
        touch(sidebar, "L");
        // the jump lands on 李四's row, after the header row
        assertEquals(4, list.getSelectedItemPosition());

        // Clicking the first row's content view opens that friend's profile.
        first.findViewById(R.id.content).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aFriendAddedWhileOnTheConversationsTabShowsWhenTheTabIsFirstOpened() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("我");
        signIn(me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The friend is added after setup while the conversations tab is current, so the contacts
        // tab has not loaded it yet.
        await(NIMClient.getService(FriendService.class).addFriend(new AddFriendData(bob.axCode, VerifyType.DIRECT_ADD, "")));
        // back from adding, then the 通讯录 tab
        main.pause().resume();
        ((ViewPager) main.get().findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.CONTACT.tabIndex);
        TextView count = main.get().findViewById(R.id.count);
        waitFor("Bob when the tab opens", () -> "1位联系人".equals(count.getText().toString()));
        // Bob appears under his own name, since no alias was set.
        assertEquals(List.of("Bob"), shownNames(main.get().findViewById(R.id.list)));
    }
}
