/*
 * Checks the burn-after-reading action from pick to delivery: a real file is written, the action
 * starts the image picker for a result, the test drives the picker and hands its result back to
 * the chat, and the receiving side reads the message. The asserted path, size and config flags all
 * trace back to the file made at the start.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.im.yixun.R;
import com.im.yixun.session.extension.SnapChatAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * Burn after reading: picks one image and sends it as a SnapChatAttachment (its path and size),
 * with history, roaming and self-sync off.
 */
public class SnapChatTest extends ChatTestBase {

    @Test
    public void pickedImageGoesOutWithoutHistory() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        // The picker reads this app-specific pictures folder; mkdirs covers a fresh Robolectric
        // file system where it may not exist yet.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "photo.jpg");
        // 1234 zero bytes give the file a known length, checked later as the attachment's size.
        Files.write(photo.toPath(), new byte[1234]);

        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        tapAction(chat, R.string.input_panel_snapchat);
        // The action starts the picker with startActivityForResult; the shadow records that intent
        // instead of launching it.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The picker's content is a ScrollView wrapping a LinearLayout of rows; the row at index 1
        // is the one that picks photo.jpg, as the path assertion below confirms.
        LinearLayout rows = (LinearLayout) ((ScrollView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        rows.getChildAt(1).performClick();
        // Feeds the picker's result intent back to the chat as its activity result, keyed by the
        // original request intent.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitForMessages(chat, 1);

        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 1);
        IMMessage m = messages(bobsChat).getMessage(0);
        assertEquals("阅后即焚消息", m.getContent());
        SnapChatAttachment snap = (SnapChatAttachment) m.getAttachment();
        assertEquals(photo.getAbsolutePath(), snap.getPath());
        assertEquals(1234, snap.getSize());
        CustomMessageConfig config = m.getConfig();
        assertFalse(config.enableHistory);
        assertFalse(config.enableRoaming);
        assertFalse(config.enableSelfSync);
    }
}
