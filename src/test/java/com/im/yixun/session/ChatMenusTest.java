/*
 * Checks where the chat screen's menus and long presses lead, mostly by the intent they start.
 * menu taps the chat's options item 1 to open its popup menu, then calls the popup's listener with
 * an item, reaching report reasons through the sub-menu. longPress calls the list's long-click
 * listener and taps a row of the popup it shows. Favourites are checked on the server through the
 * account's collect list. The favourites action is followed through the picker, its confirm dialog
 * and the result handed back to the chat.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.im.yixun.R;
import com.netease.nim.uikit.business.session.activity.CollectActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.business.session.adapter.CollectAdapter;
import com.netease.nim.uikit.business.team.activity.QRCodeActivity;
import com.netease.nim.uikit.business.team.activity.ReportActivity;
import com.netease.nim.uikit.business.team.activity.TeamManagerActivity;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The ways in from the chat screen: the group chat's menu (member management in its three modes,
 * the group QR, a report of the group), the one-to-one chat's menu (a report of the other user),
 * the favourites action (pick one and it is sent into the chat) and a message's long press (its
 * popup: saved to the favourites, or its sender reported).
 */
public class ChatMenusTest extends ChatTestBase {

    /** Taps the chat's menu button and then the item with that id (a report reason: in the sub-menu). */
    private static Intent menu(SessionActivity chat, int id, String reason) {
        // assertTrue fails here if options item 1 is not handled by the chat.
        assertTrue(shadowOf(chat).clickMenuItem(1));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        // A reason is matched by title among the sub-menu items. If none matches, the parent item
        // itself is clicked, and if several match, the last one wins.
        if (reason != null) {
            Menu sub = item.getSubMenu();
            for (int i = 0; i < sub.size(); i++) {
                if (reason.contentEquals(sub.getItem(i).getTitle())) {
                    item = sub.getItem(i);
                }
            }
        }
        // Calling the popup's listener takes the place of the user's tap on that item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void groupMenuOpensMemberManagementQrAndReport() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        String tid = newTeam(me, bob);
        SessionActivity chat = openChat(tid, SessionTypeEnum.Team);

        // Items 1, 2 and 3 differ only in the removeMember and isRemark extras: remove, then
        // remark, then neither.
        boolean[][] modes = {{true, false}, {false, true}, {false, false}};
        for (int i = 0; i < 3; i++) {
            Intent manage = menu(chat, i + 1, null);
            assertEquals(TeamManagerActivity.class.getName(), manage.getComponent().getClassName());
            assertEquals(tid, manage.getStringExtra("teamId"));
            // Each default is the opposite of the expected value, so a missing extra fails the
            // check instead of passing by default.
            assertEquals(modes[i][0], manage.getBooleanExtra("removeMember", !modes[i][0]));
            assertEquals(modes[i][1], manage.getBooleanExtra("isRemark", !modes[i][1]));
        }
        // Item 4 opens the group's QR code, keyed by the group id under account.
        Intent qr = menu(chat, 4, null);
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(tid, qr.getStringExtra("account"));

        // Item 9 is the report entry. For a group, the id goes in toRoomId and isP2P is false.
        Intent report = menu(chat, 9, "广告");
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(tid, report.getStringExtra("toRoomId"));
        assertFalse(report.getBooleanExtra("isP2P", true));
        assertEquals("广告", report.getStringExtra("reason"));
    }

    @Test
    public void oneToOneMenuReportsTheOtherUser() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        // In a one-to-one chat the same item 9 reports the other user.
        assertReportsUser(menu(chat, 9, "诈骗"), bob.axCode, "诈骗");
    }

    /** The report screen opened for that user with that reason. */
    private static void assertReportsUser(Intent report, String account, String reason) {
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // A user report is keyed by toAxCode, where a group report used toRoomId.
        assertEquals(account, report.getStringExtra("toAxCode"));
        assertTrue(report.getBooleanExtra("isP2P", false));
        assertEquals(reason, report.getStringExtra("reason"));
    }

    @Test
    public void longPressSavesTextAndImageMessages() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        chat.sendMessage(MessageBuilder.createTextMessage(bob.axCode, SessionTypeEnum.P2P, "see you at nine"));
        waitForMessages(chat, 1);
        // The image message is built from a real file, so a small PNG is written first.
        String png = picture("sent.png");
        chat.sendMessage(MessageBuilder.createImageMessage(bob.axCode, SessionTypeEnum.P2P, new File(png), "sent.png"));
        waitForMessages(chat, 2);

        for (int i = 0; i < 2; i++) {
            // Message 0 is the text and message 1 the image. Each save is awaited before the next
            // press, so the count goes 1, then 2.
            longPress(chat, i, R.id.collect);
            // A new local copy is needed because the lambda cannot capture the changing loop
            // variable.
            int saved = i + 1;
            waitFor("saved " + saved, () -> favourites(me).size() == saved);
        }
        // Newest first puts the image at index 0 as type 3 and the text at index 1 as type 1.
        JsonArray saved = favourites(me);     // newest first
        assertEquals(3, saved.get(0).getAsJsonObject().get("type").getAsInt());
        ImageBean image = new Gson().fromJson(saved.get(0).getAsJsonObject().get("content").getAsString(), ImageBean.class);
        // The saved image content keeps the local path of the sent file.
        assertEquals(png, image.getPath());
        assertEquals(1, saved.get(1).getAsJsonObject().get("type").getAsInt());
        TextBean text = new Gson().fromJson(saved.get(1).getAsJsonObject().get("content").getAsString(), TextBean.class);
        assertEquals("see you at nine", text.getContent());
        // The text favourite keeps the sender's nickname alongside the text.
        assertEquals("Me", text.getFromNick());
        waitForToast("收藏成功");
    }

    @Test
    public void longPressReportsTheSender() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        signIn(bob);
        // Bob sends through the SDK while signed in, so the message is incoming once Me signs back
        // in.
        await(NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(me.axCode, SessionTypeEnum.P2P, "cheap watches"), false));
        signIn(me);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        waitForMessages(chat, 1);

        longPress(chat, 0, R.id.report);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press opens a list dialog of reasons whose second item is 诈骗; picking it starts
        // the same user report as the menu.
        assertEquals("诈骗", reasons.getListView().getAdapter().getItem(1));
        shadowOf(reasons).clickOnItem(1);
        assertReportsUser(shadowOf(chat).getNextStartedActivity(), bob.axCode, "诈骗");
    }

    @Test
    public void favouritesActionSendsThePickedFavouriteIntoTheChat() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        chat.sendMessage(MessageBuilder.createTextMessage(bob.axCode, SessionTypeEnum.P2P, "lunch?"));
        waitForMessages(chat, 1);
        // A saved favourite is needed first, or the picker would have nothing to send.
        longPress(chat, 0, R.id.collect);
        waitFor("saved", () -> favourites(me).size() == 1);

        tapAction(chat, R.string.input_panel_collect);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CollectActivity.class.getName(), pick.intent.getComponent().getClassName());
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class, pick.intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Each poll advances the main looper by 100 ms so posted and delayed work on the screen
        // can run.
        waitFor("the favourites", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((CollectAdapter) rows.getAdapter()).getData().size() == 1;
        });
        // Exact measure specs give every row room, so the view holder at position 1 exists.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();   // after the header
        Dialog send = ShadowDialog.getLatestDialog();
        // Tapping a favourite asks for confirmation, and confirming finishes the picker with the
        // favourite as its result.
        send.findViewById(R.id.confirm).performClick();
        assertTrue(screen.isFinishing());

        // The chat receives the result by hand and sends the favourite as a new message from Me.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitForMessages(chat, 2);
        waitForRow(chat, 1, "Me: lunch?");
    }

    /** Long-presses the message and taps that row of the popup it shows (R.id.collect 收藏, R.id.report 举报). */
    private static void longPress(SessionActivity chat, int position, int rowId) {
        ListView list = list(chat);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(chat, position), position, position));
        // The popup is a PopupWindow tracked by the application's shadow, not a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(rowId).performClick());
        // Tapping a row dismisses the popup, so a test can long-press again straight away.
        assertFalse(popup.isShowing());
    }

    /**
     * The returned path is the one the image favourite later records.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed as PNG is enough to make a readable picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The account's favourites as the server lists them (GET_COLLECT). */
    private static JsonArray favourites(Account a) {
        // Checked exceptions become an AssertionError so the helper can be called inside waitFor
        // lambdas.
        try {
            return api(a, "/api/app/collect/list", null).getAsJsonArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
