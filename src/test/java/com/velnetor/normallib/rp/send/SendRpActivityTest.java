/*
 * Checks the sent red-packet history end to end. It readies a paying account over HTTP and sends
 * twelve single packets to another account. Then it opens the page from the main menu under
 * Robolectric and checks the header and the paged list. Accounts, sign-in, BASE, http, click,
 * await and waitForUi are inherited from ContactTestBase. Every packet is sent before the page is
 * built, so the first load already sees all twelve.
 */
package com.velnetor.normallib.rp.send;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The red-packet library's sent-history page from the main menu: the total, the count title, and
 * the packets ten a page, the last row loading the next page.
 */
public class SendRpActivityTest extends ContactTestBase {

    /**
     * Posts body as JSON with the account's token header. The test fails, with the reply as its
     * message, unless the reply holds an errorCode of 0. A 4xx or 5xx status fails it earlier,
     * since getInputStream then throws.
     */
    private static void post(Account a, String path, Map<String, ?> body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", a.token);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new com.google.gson.Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(reply, true, reply.contains("\"errorCode\":0"));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sentPacketsPageByPage() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        // A real name and a pay password are set first; every send below passes the same password.
        post(me, "/api/app/account/realName", Map.of("userName", "张小明", "certNo", "110105199001011232"));
        post(me, "/api/app/account/initPayPassword", Map.of("password", "135790"));
        // The account's mobile comes from its NIM user info and keys the balance top-up: 10000 fen
        // is 100 yuan, far above the 0.78 spent.
        String mobile = await(NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(me.axCode))).get(0).getMobile();
        http("GET", "/stub/balance?mobile=" + mobile + "&fen=10000", null);
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> body = new HashMap<>();
            body.put("toAxCode", bob.axCode);
            body.put("type", "2");
            body.put("count", "1");
            // Amounts run from 0.01 to 0.12 (i = 9 gives "0.09", i = 12 gives "0.12"), so the
            // twelve add up to the 0.78 checked below.
            body.put("money", "0." + (i < 10 ? "0" : "") + i);
            body.put("greetings", "红包");
            body.put("password", "135790");
            post(me, "/api/app/redPack/sendRedPacket", body);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 70 is clicked through the shadow's listener. Robolectric records the started intent
        // instead of launching it, so the page is built from that intent.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(70));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendRpActivity.class.getName(), intent.getComponent().getClassName());
        SendRpActivity page = Robolectric.buildActivity(SendRpActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.list);
        // Ten packets plus the load-more row make 11.
        waitForUi("the first page", () -> list.getAdapter().getCount() == 11);
        assertEquals("0.78", ((TextView) page.findViewById(R.id.send_money)).getText().toString());
        assertEquals("发出红包12个", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Me", ((TextView) page.findViewById(R.id.nick_name)).getText().toString());
        // Row 0 is the last packet sent, the 0.12 one.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("0.12元", text(newest, R.id.money));
        assertEquals("拼手气红包", text(newest, R.id.kind));
        assertEquals("0/1个", text(newest, R.id.count));
        assertEquals("加载更多", text(list.getAdapter().getView(10, null, list), R.id.more));

        list.performItemClick(null, 10, 10);
        // The footer click adds the two older packets: 12 rows plus the footer make 13, with the
        // oldest, 0.01, at position 11.
        waitForUi("the second page", () -> list.getAdapter().getCount() == 13);
        assertEquals("0.01元", text(list.getAdapter().getView(11, null, list), R.id.money));
        list.performItemClick(null, 12, 12);
        // No wait follows this click, so the footer must read 没有更多了 as soon as the click is
        // handled.
        assertEquals("没有更多了", text(list.getAdapter().getView(12, null, list), R.id.more));
    }
}
