/*
 * Drives a file message end to end. A 2048-byte file is written under external storage, picked
 * through FileBrowserActivity (started by the chat's file action), and the browser's result is fed
 * back into the sender's chat. Bob then sees the bubble, taps it into FileDownloadActivity and
 * downloads the file, and the saved bytes are compared with the originals. Robolectric only
 * records started activities, so each screen is built by hand from its intent.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.file.browser.FileBrowserActivity;
import com.im.yixun.session.activity.FileDownloadActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * File: the file browser walks the device's folders and returns the picked file, which is sent as
 * a file message (the IM cloud keeps its bytes); the bubble shows icon, name, size and whether it
 * is downloaded; a tap opens the download screen, which downloads the file and opens it.
 */
public class FileMessageTest extends ChatTestBase {

    @Test
    public void browseSendDownloadOpen() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        // Docs sits directly under external storage, so the browser's first listing already
        // contains it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
        folder.mkdirs();
        byte[] bytes = new byte[2048];
        for (int i = 0; i < bytes.length; i++) {
            // Byte i holds i mod 256, so a shifted or truncated download would not match the
            // source.
            bytes[i] = (byte) i;
        }
        File report = new File(folder, "report.pdf");
        // 2048 bytes is what the bubbles show as 2.00KB: 2048 / 1024 = 2, printed with two
        // decimals.
        Files.write(report.toPath(), bytes);

        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        tapAction(chat, R.string.input_panel_file);
        // The file action starts the browser for a result, and the recorded request is kept so its
        // intent can be answered below.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick.intent).setup().get();
        ListView files = browser.findViewById(R.id.file_browser_list);
        // Folders are listed with a trailing slash; entering one shows its path and puts ".."
        // first.
        clickItem(files, "Docs/");
        assertEquals(folder.getPath(), ((TextView) browser.findViewById(R.id.file_browser_path)).getText().toString());
        assertEquals("..", files.getAdapter().getItem(0));
        clickItem(files, "report.pdf");
        // Picking a file finishes the browser with the file's path as EXTRA_DATA_PATH.
        assertTrue(browser.isFinishing());
        assertEquals(report.getPath(), shadowOf(browser).getResultIntent().getStringExtra(FileBrowserActivity.EXTRA_DATA_PATH));
        // Hands the browser's result to the chat as if it had returned, which is what sends the
        // file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        waitForMessages(chat, 1);
        // the sender's own bubble: the file is here, so only its size
        View mine = row(chat, 0);
        assertEquals("report.pdf", label(mine, R.id.message_item_file_name_label));
        // The sender's bubble shows only the size, with no download status after it.
        assertEquals("2.00KB", label(mine, R.id.message_item_file_status_label));

        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 1);
        View bubble = row(bobsChat, 0);
        assertEquals("report.pdf", label(bubble, R.id.message_item_file_name_label));
        // The receiver's bubble adds two spaces and the not-downloaded status after the size.
        assertEquals("2.00KB  未下载", label(bubble, R.id.message_item_file_status_label));
        ImageView icon = bubble.findViewById(R.id.message_item_file_icon_image);
        // The icon must be the pdf drawable, matching the file's .pdf name.
        assertEquals(R.drawable.file_ic_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tapRow(bobsChat, 0);
        // The tap only records FileDownloadActivity's intent, so the screen is built from it on
        // the next line.
        Intent download = shadowOf(bobsChat).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());
        FileDownloadActivity screen = Robolectric.buildActivity(FileDownloadActivity.class, download).setup().get();
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
        // Empties this screen's queue of started activities, so that waitForStarted below can only
        // see what the download starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the screens started earlier in this test
        }
        click(screen, R.id.download_btn);
        // When the download completes, the screen starts an ACTION_VIEW intent typed
        // application/pdf to open the file.
        Intent open = waitForStarted(screen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        FileAttachment file = (FileAttachment) messages(bobsChat).getMessage(0).getAttachment();
        // getPathForSave is where the attachment's file is saved, and its bytes must equal the
        // ones written at the start.
        assertArrayEquals(bytes, Files.readAllBytes(new File(file.getPathForSave()).toPath()));
        assertEquals("用其他应用打开", ((TextView) screen.findViewById(R.id.download_btn)).getText().toString());
        // row() builds a new view each time, so this row reflects the state after the download.
        assertEquals("2.00KB  已下载", label(row(bobsChat, 0), R.id.message_item_file_status_label));
    }

    /**
     * Reads the text of the TextView with that id inside the given row.
     */
    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                // Clicks by adapter position with a null view; the item must equal the text
                // exactly as the adapter holds it.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No item matched, so the test fails naming the text it looked for.
        throw new AssertionError("no item " + text);
    }
}
