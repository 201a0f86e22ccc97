/*
 * Tests grabbing red packets from chat bubbles. sendPacket creates each packet through the
 * backend's sendRedPacket call, and the tests sign accounts in one after another on the same
 * chats. tapPacket, grab and detailStarted follow a bubble tap through the open dialog to
 * RedPacketDetailActivity, waiting on the UI at each step because those screens appear only after
 * server answers. Balances are compared in hundredths, and yuan turns them into the two-decimal
 * text the detail screen shows.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketDetailBean;
import com.im.yixun.redpacket.RedPacketDetailActivity;
import com.im.yixun.redpacket.RedPacketListAdapter;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grabbing from the bubble: the packet's dialog, opening moves the share to the opener's balance,
 * the bubble stays opened, the detail lists who took how much and the best luck; a second tap, an
 * emptied packet and an exclusive packet meant for someone else each get the code's answer.
 */
public class GrabRedPacketTest extends RedPacketTestBase {

    /** Sends a packet through the server as the send screen does. */
    static void sendPacket(Account from, String key, String to, int type, int count, String money, String... allow) throws Exception {
        Map<String, Object> body = new HashMap<>();
        // key names the target, roomJid with a team id or toAxCode with an axCode, as the callers
        // use it.
        body.put(key, to);
        // type, count and money all go as strings; money is a two-decimal amount such as "0.30".
        body.put("type", String.valueOf(type));
        body.put("count", String.valueOf(count));
        body.put("money", money);
        body.put("greetings", "红包" + type);
        body.put("password", PAY_PASSWORD);
        // allowAxCodes is sent only when accounts are listed, and Gson writes the array as a JSON
        // array.
        if (allow.length > 0) {
            body.put("allowAxCodes", allow);
        }
        JsonObject reply = api(from, "/api/app/redPack/sendRedPacket", body);
        // Checked inline because results is private to ChatTestBase.
        assertEquals(reply.toString(), 0, reply.get("errorCode").getAsInt());
    }

    /** Taps the bubble at position; the open dialog that shows. */
    private static Dialog tapPacket(SessionActivity chat, int position) {
        // The latest dialog is remembered so the wait can tell a new dialog from one left by an
        // earlier tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(chat, position);
        waitForUi("the packet's dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the bubble at position, opens the packet; the detail screen it leads to. */
    private static RedPacketDetailActivity grab(SessionActivity chat, int position) {
        // iv_open_rp is the open button inside the packet's dialog.
        tapPacket(chat, position).findViewById(R.id.iv_open_rp).performClick();
        return detailStarted(chat);
    }

    private static RedPacketDetailActivity detailStarted(SessionActivity chat) {
        // A one-slot array lets the lambda keep the intent it polled; each poll pops one started
        // activity, so the first non-null one is the one checked.
        Intent[] next = new Intent[1];
        waitForUi("the detail screen", () -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
        // If the next started screen is not the detail, the test fails here rather than later.
        assertEquals(RedPacketDetailActivity.class.getName(), next[0].getComponent().getClassName());
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, next[0]).setup().get();
        // The header text is filled in from the server's answer, so the wait ends once it has any
        // text.
        waitForUi("the packet's detail", () -> text(detail, R.id.red_detail).length() > 0);
        return detail;
    }

    @Test
    public void threeSharesInAGroupThenAOneToOnePacket() throws Exception {
        Account bob = newAccount("Bob");
        Account cat = newAccount("Cat");
        Account me = newAccount("Me");
        befriend(me, bob);
        String team = newTeam(me, bob, cat);
        wallet(me, 10000);
        // Three shares totalling 0.30, that is 30 in balance units, to be split among three
        // openers.
        sendPacket(me, "roomJid", team, 2, 3, "0.30");
        long[] shares = new long[3];

        signInWithWallet(bob);
        SessionActivity bobsChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(bobsChat, 1);
        RedPacketDetailActivity detail = grab(bobsChat, 0);
        // bob starts from nothing, so his whole balance is his share.
        shares[0] = balance(bob);
        assertTrue(shares[0] > 0);
        // The header reads opened/total count and taken/total money; a share of 12 would give
        // "已领取1/3个,共0.12/0.30元".
        assertEquals("已领取1/3个,共" + yuan(shares[0]) + "/0.30元", text(detail, R.id.red_detail));
        assertEquals(yuan(shares[0]), text(detail, R.id.money));
        // the bubble is stored opened, and a second tap goes straight to the detail
        SessionActivity again = openChat(team, SessionTypeEnum.Team);
        waitForMessages(again, 1);
        // An opened bubble is drawn faded (alpha below 0.7), and seeing this on a newly opened
        // chat shows the opened state was stored, not just set on the old view.
        waitForUi("the opened bubble", () -> row(again, 0).findViewById(R.id.bri_rev).getAlpha() < 0.7f);
        tapRow(again, 0);
        detailStarted(again);
        // The balance is unchanged because the second tap went straight to the detail without
        // opening again.
        assertEquals(shares[0], balance(bob));

        signInWithWallet(cat);
        SessionActivity catsChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(catsChat, 1);
        grab(catsChat, 0);
        shares[1] = balance(cat);

        signInWithWallet(me);
        SessionActivity myChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(myChat, 1);
        detail = grab(myChat, 0);
        // me started at 10000 and paid 30, so anything above 9970 is my share; a balance of 9979
        // would give 9.
        shares[2] = balance(me) - (10000 - 30);
        // The three shares use up the packet exactly.
        assertEquals(30, shares[0] + shares[1] + shares[2]);
        assertTrue(text(detail, R.id.red_detail).startsWith("3个红包共0.3元,"));
        RecyclerView list = detail.findViewById(R.id.redList);
        // The raw adapter type lets rows be created and bound directly below.
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        assertEquals(3, list.getAdapter().getItemCount());
        long best = Math.max(shares[0], Math.max(shares[1], shares[2]));
        int bestRows = 0;
        for (int i = 0; i < 3; i++) {
            // Each row is created and bound here rather than read from the RecyclerView's
            // children, so all three positions are checked whatever is laid out.
            RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(i));
            rows.onBindViewHolder(holder, i);
            View row = holder.itemView;
            // Only the row whose best-luck block is visible is counted, and it must show the
            // largest share.
            if (row.findViewById(R.id.best_layout).getVisibility() == View.VISIBLE) {
                bestRows++;
                assertEquals(yuan(best), ((TextView) row.findViewById(R.id.money)).getText().toString());
            }
        }
        assertEquals(1, bestRows);

        // one-to-one: Bob opens what I send him; I cannot open it myself
        sendPacket(me, "toAxCode", bob.axCode, 2, 1, "1.00");
        SessionActivity mine = openChat(bob.axCode, SessionTypeEnum.P2P);
        waitForMessages(mine, 1);
        tapPacket(mine, 0).findViewById(R.id.iv_open_rp).performClick();
        // The sender is refused with this toast, and the packet stays unopened for bob.
        waitForUiToast("当前用户不可领取改红包");
        signInWithWallet(bob);
        SessionActivity withMe = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(withMe, 1);
        detail = grab(withMe, 0);
        assertEquals("1.00", text(detail, R.id.money));
        // bob now holds his group share plus the 100.
        assertEquals(shares[0] + 100, balance(bob));
        // me: 10000, less the 30 sent, plus my group share, less the 100.
        assertEquals(10000 - 30 + shares[2] - 100, balance(me));
    }

    @Test
    public void emptiedAndExclusivePackets() throws Exception {
        Account bob = newAccount("Bob");
        Account cat = newAccount("Cat");
        Account me = newAccount("Me");
        String team = newTeam(me, bob, cat);
        wallet(me, 10000);
        // Two packets: one share of 0.50, and one share of 2.00 with only bob listed in
        // allowAxCodes.
        sendPacket(me, "roomJid", team, 1, 1, "0.50");
        sendPacket(me, "roomJid", team, 3, 1, "2.00", bob.axCode);

        // meant for Bob: the server answers 3 to Cat, the code's toast
        signInWithWallet(cat);
        SessionActivity catsChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(catsChat, 2);
        tapPacket(catsChat, 1).findViewById(R.id.iv_open_rp).performClick();
        waitForUiToast("当前用户不可领取改红包");
        // Cat's refused attempt moved no money and started no detail screen.
        assertEquals(0, balance(cat));
        assertNull(shadowOf(catsChat).getNextStartedActivity());

        signInWithWallet(bob);
        SessionActivity bobsChat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(bobsChat, 2);
        grab(bobsChat, 0);
        grab(bobsChat, 1);
        // bob took both packets: 50 + 200 = 250.
        assertEquals(250, balance(bob));

        // emptied: straight to the detail, without the dialog
        signInWithWallet(cat);
        // Packet 0 has no share left; the tap must open the detail without a new dialog appearing.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(catsChat, 0);
        RedPacketDetailActivity detail = detailStarted(catsChat);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Cat took nothing, so the detail hides the money block.
        assertEquals(View.GONE, detail.findViewById(R.id.moneyLayout).getVisibility());
    }

    @Test
    public void aRowShowingAnotherPacketMeanwhileKeepsIt() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        String team = newTeam(me, bob);
        wallet(me, 10000);
        sendPacket(me, "roomJid", team, 1, 1, "0.10");
        sendPacket(me, "roomJid", team, 1, 1, "0.20");
        signInWithWallet(bob);
        SessionActivity chat = openChat(team, SessionTypeEnum.Team);
        waitForMessages(chat, 2);
        // The second packet's id, kept to check afterwards that the first tap's answer did not
        // overwrite it.
        String second = ((RedPacketAttachment) messages(chat).getMessage(1).getAttachment()).getRpId();
        // the first bubble is tapped, then its row shows the second (the list scrolled) before the answer
        View row = row(chat, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        // Clicks with the row built for position 0.
        list(chat).performItemClick(row, 0, 0);
        // Binds that same view to position 1, as list recycling would, before the first tap's
        // answer comes back.
        messages(chat).getView(1, row, list(chat));
        waitForUi("the packet's dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_open_rp).performClick();
        detailStarted(chat);
        // 10 is the first packet's 0.10, so the grab went to the tapped packet, not to the one the
        // row now shows.
        assertEquals(10, balance(bob));
        assertEquals(second, ((RedPacketAttachment) messages(chat).getMessage(1).getAttachment()).getRpId());
        // The reused row now shows the unopened second packet, so the first packet's answer must
        // not fade it.
        assertEquals(1f, row.findViewById(R.id.bri_rev).getAlpha(), 0f);
    }

    @Test
    public void aClaimRowReusedBeforeItsClaimantIsFetchedShowsTheNewOne() throws Exception {
        Account me = newAccount("Me");
        Account bob = newAccount("Bob");
        // bob's profile is fetched up front so his name is known locally; me's is not, so the
        // first bind's name arrives later.
        await(NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(bob.axCode)));
        // Two claims parsed from lenient JSON; the two rows built from them are enough for the
        // test.
        List<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO> claims = new Gson().fromJson(
                "[{id:1,money:0.1,updateTime:'2024-01-01 10:00:00'},{id:2,money:0.2,updateTime:'2024-01-01 10:00:01'}]",
                new TypeToken<List<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO>>() { }.getType());
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
        // Claimants are paired with claims by position: me for row 0, bob for row 1.
        RedPacketListAdapter rows = new RedPacketListAdapter(list, claims, List.of(me.axCode, bob.axCode), list.getContext());
        BaseViewHolder holder = rows.onCreateViewHolder(list, 0);
        // The same holder is bound to row 0 and then to row 1, as a recycled view would be.
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        // Once me's profile arrives, its late result must not put me's name on the holder that now
        // shows bob.
        waitForProfile(me);
        assertEquals("Bob", ((TextView) holder.getView(R.id.name)).getText().toString());
    }

    static String yuan(long fen) {
        // Scale 2 turns hundredths into yuan text: 30 gives "0.30" and 5 gives "0.05".
        return java.math.BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
