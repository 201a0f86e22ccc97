/*
 * Exercises a group's red-packet blacklist, reached from the chat's overflow menu. The owner opens
 * the manager, adds one member on the add screen, and after a pause and resume sees the count
 * rise. That member is then refused a group packet with no balance change. Removing the member on
 * the remove screen restores the count and lets them take a share. Other tests check each screen's
 * network toast for an unknown team, and that a search matching nobody empties a scrolled list.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.im.yixun.R;
import com.im.yixun.main.activity.AddRedPacketBlackActivity;
import com.im.yixun.main.activity.BlackListManagerActivity;
import com.im.yixun.main.activity.RemoveRedPacketBlackActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The group's red-packet blacklist from the group chat's menu: its count, adding and removing
 * members; a blacklisted member cannot grab the group's packets.
 */
public class RedPacketBlackListTest extends RedPacketTestBase {

    /**
     * Builds the screen the earlier click started, after checking the intent targets it.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the member list, taps the member with that account. */
    private static void tapMember(Activity screen, String account, int listed) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Waits until exactly listed members are loaded; only those rows are searched, and an
        // account not among them fails the test.
        waitForUi(listed + " members", () -> adapter.getData().size() == listed);
        for (int i = 0; i < listed; i++) {
            if (((TeamMember) adapter.getData().get(i)).getAccount().equals(account)) {
                // Calls the adapter's click listener with position i, as a tap on that row would.
                adapter.getOnItemClickListener().onItemClick(adapter, list, i);
                return;
            }
        }
        throw new AssertionError("no member " + account);
    }

    @Test
    public void aBlacklistedMemberCannotGrab() throws Exception {
        Account bob = newAccount("Bob");
        Account cat = newAccount("Cat");
        Account me = newAccount("Me");
        String team = newTeam(me, bob, cat);
        wallet(me, 10000);
        signInWithWallet(me);
        SessionActivity chat = openChat(team, SessionTypeEnum.Team);
        // Menu item 1 of the chat opens a popup menu whose first entry is the blacklist.
        assertTrue(shadowOf(chat).clickMenuItem(1));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("红包黑名单", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BlackListManagerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BlackListManagerActivity> controller = Robolectric.buildActivity(BlackListManagerActivity.class, intent).setup();
        BlackListManagerActivity manager = controller.get();
        // 0/3: nobody is blacklisted, and the second figure matches the group's three members.
        waitForUi("the count", () -> "0/3".equals(text(manager, R.id.black_list_size)));

        // add: the owner is not listed, nothing picked is refused, Bob is added
        click(manager, R.id.add_member);
        AddRedPacketBlackActivity add = started(manager, AddRedPacketBlackActivity.class);
        // Two rows for three members: the owner is left out of the add screen's list.
        tapMember(add, bob.axCode, 2);
        // The second tap unticks the account again, so confirming with nothing picked is refused.
        tapMember(add, bob.axCode, 2);
        click(add, R.id.confirm);
        waitForUiToast("请先选择要添加的成员");
        tapMember(add, bob.axCode, 2);
        click(add, R.id.confirm);
        waitForUiToast("添加成功");
        assertTrue(add.isFinishing());
        // The manager reloads its count on resume, so a pause and resume brings it back as if the
        // add screen had closed over it.
        controller.pause().resume();
        waitForUi("the new count", () -> "1/3".equals(text(manager, R.id.black_list_size)));

        // Bob may not grab the group's packet; Cat may
        GrabRedPacketTest.sendPacket(me, "roomJid", team, 1, 2, "0.10");
        signInWithWallet(bob);
        SessionActivity bobsChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(bobsChat, 1);
        // The latest dialog is noted first so the wait can tell that the tap opened a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tapRow(bobsChat, 0);
        waitForUi("the packet's dialog", () -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_open_rp).performClick();
        waitForUiToast("你已被群主禁止领取红包");
        // The server refuses as well: nothing reaches the blacklisted member's balance.
        assertEquals(0, balance(bob));

        // remove: only Bob is listed, none ticked at first; removing him lets him grab
        signInWithWallet(me);
        // manager is the screen built earlier; signing back in as the owner does not rebuild it.
        click(manager, R.id.remove_member);
        RemoveRedPacketBlackActivity remove = started(manager, RemoveRedPacketBlackActivity.class);
        tapMember(remove, bob.axCode, 1);
        click(remove, R.id.confirm);
        waitForUiToast("移除成功");
        controller.pause().resume();
        waitForUi("the count again", () -> "0/3".equals(text(manager, R.id.black_list_size)));
        signInWithWallet(bob);
        SessionActivity again = openChat(team, SessionTypeEnum.Team);
        waitForMessages(again, 1);
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        tapRow(again, 0);
        waitForUi("the packet's dialog", () -> ShadowDialog.getLatestDialog() != last);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_open_rp).performClick();
        // A successful open starts another screen, which is the sign the share was taken.
        waitForUi("Bob's share", () -> shadowOf(again).getNextStartedActivity() != null);
        assertEquals(10, balance(bob));
    }

    @Test
    public void aFailedMemberQueryIsTold() throws Exception {
        signIn(newAccount("Me"));
        for (Class<? extends Activity> screen : List.of(BlackListManagerActivity.class, AddRedPacketBlackActivity.class, RemoveRedPacketBlackActivity.class)) {
            // Reset between screens so each one must show its own toast.
            ShadowToast.reset();
            // nosuchteam is an id the server has no team for, so each screen's member query fails.
            Robolectric.buildActivity(screen, new Intent().putExtra("teamId", "nosuchteam")).setup();
            waitForUiToast("网络异常，请稍后再试");
        }
    }

    @Test
    public void aSearchMatchingNoOneAfterScrolling() throws Exception {
        Account bob = newAccount("Bob");
        String team = newTeam(newAccount("Me"), bob);
        // hadInMember carries the blacklisted accounts as a JSON array; the remove screen lists
        // only those.
        Intent intent = new Intent().putExtra("teamId", team).putExtra("hadInMember", "[\"" + bob.axCode + "\"]");
        RemoveRedPacketBlackActivity remove = Robolectric.buildActivity(RemoveRedPacketBlackActivity.class, intent).setup().get();
        RecyclerView list = remove.findViewById(R.id.recyclerView);
        waitForUi("Bob's row", () -> list.getChildCount() == 1);
        // The search runs right after a scroll starts; the wait checks that both the adapter and
        // the laid-out children end empty.
        list.smoothScrollBy(0, 100);
        setText(remove, R.id.edit_search, "zzz");
        waitForUi("no rows", () -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
    }
}
