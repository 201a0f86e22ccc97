/*
 * Checks the report screen end to end against the backend stub, which records every report it
 * receives. A group report picks two local pictures through the picture selector, whose result is
 * handed back with receiveResult, so the posted report carries their paths as a JSON array. The
 * preset reason from the extras and the typed text are joined into one reason field. A user report
 * without pictures sends an empty picture field, and reporting one's own account is refused by the
 * server, which the screen shows and then finishes.
 */
package com.netease.nim.uikit.business.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reporting, as the chat menus open it: a group with a reason and two pictures picked with the
 * picture selector; a user without pictures; the server's refusal is shown and closes the screen.
 */
public class ReportActivityTest extends ContactTestBase {

    /**
     * Extras are copied onto a fresh intent aimed at the report screen, so callers give only the
     * keys the chat menus set.
     */
    private static ReportActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtras(extras);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /**
     * The stub returns every report received so far, and the report just sent is the last one.
     */
    private static JsonObject lastReport() throws Exception {
        com.google.gson.JsonArray all = http("GET", "/stub/reports", null).getAsJsonArray("results");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The picture grid is measured and laid out by hand so its view holders exist; the height is
     * AT_MOST so the grid is no taller than its cells need.
     */
    private static View cell(ReportActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.rv_picture);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aGroupIsReportedWithTwoPictures() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        String teamId = await(NIMClient.getService(TeamService.class).createTeam(
                Collections.<TeamFieldEnum, Serializable>singletonMap(TeamFieldEnum.Name, "Hikers"),
                TeamTypeEnum.Advanced, "", Collections.singletonList(bob.axCode))).getTeam().getId();
        // The storage permission is granted up front, so the album tap is expected to start the
        // picker straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent extras = new Intent().putExtra("toRoomId", teamId).putExtra("isP2P", false).putExtra("reason", "广告");
        ReportActivity screen = open(extras);
        // the screen fetches the group and keeps its name in the same main-thread callback
        waitFor("the group", () -> NimUIKit.getTeamProvider().getTeamById(teamId) != null);
        // Cell 0 opens the popup offering album or camera; choosing the album dismisses the popup
        // and starts the picker for a result.
        cell(screen, 0).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_album).performClick();
        assertFalse(pop.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The request code is pinned, since the screen's result handling responds to this code.
        assertEquals(188, pick.requestCode);

        List<String> paths = Arrays.asList(picture("one.png"), picture("two.png"));
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            picked.add(media);
        }
        // PictureSelector's own result intent wraps the two picked media, as the picker would
        // return them.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // Two pictures plus one more cell make three grid items.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rv_picture)).getAdapter().getItemCount());

        setText(screen, R.id.et_report, "spam links");
        click(screen, R.id.btn_finish);
        waitForUiToast("举报成功");
        assertTrue(screen.isFinishing());
        JsonObject report = lastReport();
        assertEquals(me.axCode, report.get("from").getAsString());
        assertEquals(teamId, report.get("toRoomId").getAsString());
        assertEquals("Hikers", report.get("toRoomName").getAsString());
        // The report's reason is the preset reason, a full-width comma, then the typed text.
        assertEquals("广告，spam links", report.get("reason").getAsString());
        // The paths picked go into the report unchanged, as a JSON array.
        assertEquals(new Gson().toJson(paths), report.get("webUrl").getAsString());
    }

    @Test
    public void aUserIsReportedWithoutPicturesAndARefusalCloses() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        // as from the chat or profile the report is opened from: the screen reads Bob's cached name
        await(NIMClient.getService(UserService.class).fetchUserInfo(Arrays.asList(bob.axCode, me.axCode)));
        ReportActivity screen = open(new Intent().putExtra("toAxCode", bob.axCode).putExtra("isP2P", true).putExtra("reason", "诈骗"));
        setText(screen, R.id.et_report, "asked for money");
        click(screen, R.id.btn_finish);
        waitForUiToast("举报成功");
        JsonObject report = lastReport();
        assertEquals(bob.axCode, report.get("toAxCode").getAsString());
        assertEquals("Bob", report.get("toUserNickName").getAsString());
        // With no pictures the picture field is an empty string, not an empty array.
        assertEquals("", report.get("webUrl").getAsString());

        // The same screen aimed at one's own account: the server refuses, the toast shows the
        // refusal, and the screen closes.
        screen = open(new Intent().putExtra("toAxCode", me.axCode).putExtra("isP2P", true).putExtra("reason", "诈骗"));
        click(screen, R.id.btn_finish);
        waitForUiToast("不能举报自己");
        assertTrue(screen.isFinishing());
    }
}
