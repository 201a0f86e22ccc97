/*
 * Seeds favourites straight through the backend's collect API with the signed-in user's token,
 * then checks how the favourites screen lists, opens, forwards and deletes them. Each saved item
 * is a bean serialised to JSON inside a request whose type number matches it: 1 is text, 2 voice,
 * 3 image and 4 video. The screen loads asynchronously and applies updates on a 100 ms delay, so
 * every check of its list goes through waitLater. Rows are found by laying out the RecyclerView by
 * hand. The second test opens the screen in pick mode, with a chat's account and session type,
 * where a tap returns the favourite as the activity result instead of opening a viewer.
 */
package com.netease.nim.uikit.business.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainMenu;
import com.netease.nim.uikit.business.session.adapter.CollectAdapter;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Favourites: messages saved through COLLECT (as the chat's long press does), browsed from the main
 * menu (categories, viewers), forwarded to a friend and deleted; pick mode hands a favourite back to
 * the chat, and refuses a voice message.
 */
public class CollectActivityTest extends ContactTestBase {

    /** Calls the backend as the signed-in app does (header token): a POST with a body, else a GET. */
    private static JsonObject api(String token, String path, Object body) throws Exception {
        // BASE comes from the shared test base. The token header is how the backend knows the
        // caller, so each account's favourites stay separate.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestProperty("token", token);
        // A null body means a plain GET with no output stream; any other body is sent as JSON,
        // which also makes the request a POST.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // Any non-2xx reply makes getInputStream throw, so a failed call fails the test rather
        // than returning an error object.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /**
     * The content field holds the bean as a JSON string inside the JSON body, so the favourite is
     * stored double-encoded, and errorCode 0 is required for every save.
     */
    private static void save(Account a, int type, Object bean) throws Exception {
        assertEquals(0, api(a.token, "/api/app/collect/add", Map.of("type", type, "content", new Gson().toJson(bean)))
                .get("errorCode").getAsInt());
    }

    /**
     * Writes a real 8x8 PNG into the app's files directory so the image favourite points at a file
     * that exists, and returns that path for the viewer check.
     */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The row of the favourite at this index of the list (the header comes first). */
    private static View row(CollectActivity screen, int index) {
        // Robolectric does no layout of its own here, so the list is measured and laid out at 1080
        // by 4000; the tall height lets every row of these short lists get a view holder.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 0 is the header with the category buttons, so favourite 0 is adapter position
        // 1.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Waits as waitFor does, letting the screen's 100 ms delayed updates run. */
    private static void waitLater(String what, BooleanSupplier condition) {
        // Each poll advances the main looper by 100 ms, which releases the screen's delayed
        // updates; a plain waitFor would keep polling without ever letting them run.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static CollectAdapter adapter(CollectActivity screen) {
        return (CollectAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    /**
     * Long-pressed rows show a popup window, and the application's shadow keeps the latest one
     * shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void savedMessagesAreBrowsedForwardedAndDeleted() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        await(NIMClient.getService(FriendService.class).addFriend(new AddFriendData(bob.axCode, VerifyType.DIRECT_ADD, "")));
        String png = picture();
        // Saved oldest to newest as text, image, voice, video, so the list, newest first, shows
        // them in the opposite order.
        save(me, 1, new TextBean("Bob", "see you at nine", "2026-12-15"));
        save(me, 3, new ImageBean(png, "saved.png", "Bob", "2026-12-15"));
        save(me, 2, new AudioBean("/sdcard/voice.aac", 59_600, "Bob", "2026-12-15"));
        save(me, 4, new VideoBean("/sdcard/clip.mp4", 119_700, "Bob", "2026-12-15"));

        CollectActivity screen = MainMenu.open(60, CollectActivity.class);
        waitLater("the favourites", () -> adapter(screen).getData().size() == 4);
        // newest first: video, voice, image, text
        assertEquals("02:00", ((TextView) row(screen, 0).findViewById(R.id.duration)).getText().toString());
        assertEquals("01:00", ((TextView) row(screen, 1).findViewById(R.id.duration)).getText().toString());
        // Index 3 is the oldest favourite, the text.
        assertEquals("see you at nine", ((TextView) row(screen, 3).findViewById(R.id.content)).getText().toString());

        // the header's categories
        click(screen, R.id.img);
        // The image category opens the detail screen titled with that category, and the screen
        // holds only the one image.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("图片", detail.getStringExtra("title"));
        CollectDetailActivity images = Robolectric.buildActivity(CollectDetailActivity.class, detail).setup().get();
        assertEquals(1, ((RecyclerView) images.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("图片", ((TextView) images.findViewById(R.id.title)).getText().toString());

        // the viewers
        row(screen, 0).performClick();
        // Row 0 is the video and opens the video player with the file path; row 1, the voice,
        // opens the audio player, which gets the duration in milliseconds and shows the same
        // rounded 01:00.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaControllerTestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", open.getStringExtra("path"));
        row(screen, 1).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(59_600, open.getLongExtra("duration", 0));
        PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, open).setup().get();
        assertEquals("01:00", ((TextView) player.findViewById(R.id.duration)).getText().toString());
        row(screen, 2).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        // The image viewer gets the very path saved by picture().
        assertEquals(WatchImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(png, open.getStringExtra("path"));

        // forward the text to Bob
        assertTrue(row(screen, 3).performLongClick());
        popup().getContentView().findViewById(R.id.zhuanfa).performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendCollectToFriend.class.getName(), forward.getComponent().getClassName());
        SendCollectToFriend pick = Robolectric.buildActivity(SendCollectToFriend.class, forward).setup().get();
        ListView friends = pick.findViewById(R.id.friend_list);
        // getView builds the friend row directly from the adapter; the only friend added is at
        // position 0.
        View bobRow = friends.getAdapter().getView(0, null, friends);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.title)).getText().toString());
        // Tapping the row's content sends the favourite, toasts success and finishes the picker.
        bobRow.findViewById(R.id.content).performClick();
        waitForToast("已发送");
        assertTrue(pick.isFinishing());
        // History is pulled from an anchor one minute ahead of now so the message just sent falls
        // before it; the newest of up to ten comes first.
        List<IMMessage> sent = await(NIMClient.getService(MsgService.class).pullMessageHistory(
                MessageBuilder.createEmptyMessage(bob.axCode, SessionTypeEnum.P2P, System.currentTimeMillis() + 60_000), 10, false));
        assertEquals("see you at nine", sent.get(0).getContent());

        // forward the image too
        row(screen, 2).performLongClick();
        popup().getContentView().findViewById(R.id.zhuanfa).performClick();
        pick = Robolectric.buildActivity(SendCollectToFriend.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        friends = pick.findViewById(R.id.friend_list);
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.content).performClick();
        // The image forward goes through the same picker; here only its finishing is awaited.
        waitFor("the image forwarded", pick::isFinishing);

        // cancel closes the popup; delete takes one tap
        row(screen, 2).performLongClick();
        // Cancel only closes the popup; the next long press shows a new one, whose delete removes
        // the image.
        popup().getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup().isShowing());
        row(screen, 2).performLongClick();
        popup().getContentView().findViewById(R.id.delete).performClick();
        waitLater("toast 删除成功", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After deleting, the screen reloads from the server, and the server's own list must also
        // hold three.
        waitLater("the list reloaded", () -> adapter(screen).getData().size() == 3);
        assertEquals(3, api(me.token, "/api/app/collect/list", null).getAsJsonArray("results").size());
    }

    @Test
    public void pickModeHandsTheFavouriteBackAndRefusesVoice() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        save(me, 1, new TextBean("Bob", "lunch?", "2026-12-15"));
        // Saved after the text, so in the list the voice is row 0 and the text row 1.
        save(me, 2, new AudioBean("/sdcard/voice.aac", 3_000, "Bob", "2026-12-15"));
        // as CollectActivity.start(container, request) starts it from the chat with Bob
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class)
                .putExtra("account", bob.axCode).putExtra("sessionType", SessionTypeEnum.P2P.getValue());
        // Built with the chat's account and session type extras, the screen runs in pick mode.
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
        waitLater("the favourites", () -> adapter(screen).getData().size() == 2);

        row(screen, 0).performClick();
        // A voice favourite cannot be sent into the chat: the tap toasts and the screen stays
        // open.
        waitForToast("收藏的语音消息不能转发");
        assertFalse(screen.isFinishing());

        // The latest dialog is noted first so the check below proves the tap opened a new dialog
        // and is not reading an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, 1).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        assertFalse(send == before);
        assertEquals("lunch?", ((TextView) send.findViewById(R.id.content_text)).getText().toString());
        // Confirming finishes the screen with RESULT_OK, the favourite's type number and its JSON
        // content, and starts no other activity.
        send.findViewById(R.id.confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals("lunch?", new Gson().fromJson(result.getStringExtra("content"), TextBean.class).getContent());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
