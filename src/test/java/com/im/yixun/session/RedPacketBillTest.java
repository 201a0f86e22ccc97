/*
 * Drives the red-packet server calls over HTTP and checks the bill screens in Robolectric. Packets
 * are sent through GrabRedPacketTest.sendPacket, their ids are read back from this month's sent
 * bill, and another account opens them. A stub endpoint cuts the packets' time to live to zero so
 * the unclaimed rest is refunded; each finally block puts back one day so other tests' packets
 * don't expire. The helpers start the screen an earlier tap launched, bind single list rows by
 * hand and collect the wallet bill's rows as label-and-amount strings.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketBillBean;
import com.im.yixun.mine.BillActivity;
import com.im.yixun.mine.WalletActivity;
import com.im.yixun.mine.bill_detail.RedPacketBackDetailActivity;
import com.im.yixun.mine.bill_detail.ReciveRedPacketDetailActivity;
import com.im.yixun.mine.bill_detail.SendRedPacketDetailActivity;
import com.im.yixun.redpacket.RedPacketBillActivity;
import com.im.yixun.redpacket.RedPacketBillAdapter;
import com.im.yixun.redpacket.RedPacketDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What is left of a packet goes back to its sender once its time is up (a refund); the red-packet
 * bill lists received and sent packets by month; the wallet's bill shows the send, receive and
 * refund rows with their details.
 */
public class RedPacketBillTest extends RedPacketTestBase {

    /**
     * The current month in yyyyMM form, fixed once when the class loads; every sent() call queries
     * that month.
     */
    private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

    /** The ids of the packets the account sent this month, newest first. */
    private static List<String> sent(Account a) throws Exception {
        // type=1 asks for the packets this account sent; each result's bizNo is the packet id, and
        // the list keeps the server's order.
        JsonArray rows = api(a, "/api/app/redPack/redPackBill?type=1&month=" + MONTH, null).getAsJsonArray("results");
        List<String> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.getAsJsonObject().get("bizNo").getAsString()));
        return out;
    }

    /** Opens the packet as the account, as the bubble's open button does (the body is its id). */
    private static void open(Account a, String id) throws Exception {
        // Posts the bare id as the request body with the account's token header and fails on any
        // status but 200; whether a share was actually paid shows only in the balance.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE + "/api/app/redPack/openRedPacket").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", a.token);
        c.setDoOutput(true);
        c.getOutputStream().write(id.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private static RedPacketDetailActivity detail(String id) {
        // The detail screen reads the packet id from the redPacketId extra; a non-empty red_detail
        // means its server load has finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketDetailActivity.class).putExtra("redPacketId", id);
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, intent).setup().get();
        waitForUi("the packet's detail", () -> text(detail, R.id.red_detail).length() > 0);
        return detail;
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Robolectric does not launch started activities itself, so the intent the earlier tap
        // produced is checked against the expected screen and built by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Row i of a list, bound as the list binds it. */
    private static View row(RecyclerView list, int i) {
        // A fresh holder is created and bound instead of reading a laid-out child, so a row is
        // available even when the list was never measured.
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(i));
        rows.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRestGoesBackToTheSenderWhenTheTimeIsUp() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        String team = newTeam(me, bob);
        wallet(me, 10000);
        // With the figures asserted below, this group packet totals 0.30 (30 fen) in three shares,
        // and one share is 0.10.
        GrabRedPacketTest.sendPacket(me, "roomJid", team, 1, 3, "0.10");
        String id = sent(me).get(0);
        open(bob, id);
        assertEquals(10, balance(bob));
        try {
            // With a zero time to live the packet counts as expired when it is next looked up.
            http("GET", "/stub/redPacketTtl?ms=0", null);
            signInWithWallet(me);
            RedPacketDetailActivity detail = detail(id);
            assertEquals("该红包已过期，已领取1/3个，共0.10/0.30元", text(detail, R.id.red_detail));
        } finally {
            // Puts back one day (24 × 3600 × 1000 = 86,400,000 ms) even when an assertion failed,
            // so later tests' packets don't expire.
            http("GET", "/stub/redPacketTtl?ms=" + 24L * 3600 * 1000, null);
        }
        // The starting 10000 fen, minus the 30 sent, plus 20 refunded for the two shares nobody
        // took: 9990.
        assertEquals(10000 - 30 + 20, balance(me));
        // nothing is left to grab
        open(bob, id);
        // Still 10: the second open pays no second share and takes nothing from the refunded rest.
        assertEquals(10, balance(bob));
    }

    @Test
    public void receivedAndSentPacketsByMonth() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        String team = newTeam(me, bob);
        wallet(me, 10000);
        // One group packet of two shares totalling 0.50 and one direct packet of 1.00; bob
        // receives 0.25 + 1.00 = 1.25, and 1.50 goes out in all.
        GrabRedPacketTest.sendPacket(me, "roomJid", team, 1, 2, "0.25");
        GrabRedPacketTest.sendPacket(me, "toAxCode", bob.axCode, 2, 1, "1.00");
        // Newest first: index 0 is the direct packet and index 1 the group one, which the detail
        // screens and row checks below rely on.
        List<String> ids = sent(me);
        open(bob, ids.get(0));
        open(bob, ids.get(1));

        // Bob: from a packet's detail to the bill, received by default
        signInWithWallet(bob);
        RedPacketDetailActivity detail = detail(ids.get(0));
        // btn_more on a packet's detail opens the bill, which starts on the received packets.
        click(detail, R.id.btn_more);
        RedPacketBillActivity bill = started(detail, RedPacketBillActivity.class);
        RecyclerView list = bill.findViewById(R.id.rvRedPacketBill);
        waitForUi("the received packets", () -> "收到红包总数2个".equals(text(bill, R.id.red_packet_count)));
        assertEquals("1.25元", text(bill, R.id.allMoney));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Me", text(row(list, 0), R.id.name));
        assertEquals("1.00", text(row(list, 0), R.id.money));
        // The header's name depends on a separate profile fetch, so it gets its own wait.
        waitForUi("the header", () -> "Bob共收到".equals(text(bill, R.id.user_name)));

        // mine: the sent packets, a row opens its packet
        signInWithWallet(me);
        RedPacketDetailActivity myDetail = detail(ids.get(0));
        click(myDetail, R.id.btn_more);
        RedPacketBillActivity mine = started(myDetail, RedPacketBillActivity.class);
        // The sender has received nothing, so 0.00元 marks the received list's load as done before
        // the kind is switched.
        waitForUi("no received packets", () -> "0.00元".equals(text(mine, R.id.allMoney)));
        click(mine, R.id.select_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // select_photo in the kind popup switches the bill to the sent packets and retitles it.
        assertTrue(popup.getContentView().findViewById(R.id.select_photo).performClick());
        waitForUi("the sent packets", () -> "发出红包总数2个".equals(text(mine, R.id.red_packet_count)));
        assertEquals("1.50元", text(mine, R.id.allMoney));
        assertEquals("发出的红包", text(mine, R.id.title));
        RecyclerView sentList = mine.findViewById(R.id.rvRedPacketBill);
        // Row 1 is the older group packet, shown with its 0.50 total.
        assertEquals("普通红包", text(row(sentList, 1), R.id.name));
        assertEquals("0.50", text(row(sentList, 1), R.id.money));
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> sentRows = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) sentList.getAdapter();
        // Calls the adapter's item-click listener directly, as a tap would, with the bound row and
        // its position.
        sentRows.getOnItemClickListener().onItemClick(sentRows, row(sentList, 1), 1);
        RedPacketDetailActivity opened = started(mine, RedPacketDetailActivity.class);
        assertEquals(ids.get(1), opened.getIntent().getStringExtra("redPacketId"));
    }

    @Test
    public void aFailedLoadIsToldAndLeavesNoOtherMonthsRows() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        wallet(me, 10000);
        GrabRedPacketTest.sendPacket(me, "toAxCode", bob.axCode, 2, 1, "1.00");
        open(bob, sent(me).get(0));
        signInWithWallet(bob);
        RedPacketBillActivity bill = Robolectric.buildActivity(RedPacketBillActivity.class).setup().get();
        waitForUi("the received packet", () -> "收到红包总数1个".equals(text(bill, R.id.red_packet_count)));
        // From here the redPackBill calls fail. Switching kinds must then show the error toast, a
        // zero count and an empty list, not the received row loaded before.
        failCalls("redPackBill");
        click(bill, R.id.select_type);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_photo).performClick());
        waitForUiToast("网络异常，请稍后再试");
        assertEquals("发出红包总数0个", text(bill, R.id.red_packet_count));
        assertEquals(0, ((RecyclerView) bill.findViewById(R.id.rvRedPacketBill)).getAdapter().getItemCount());
    }

    @Test
    public void aReceivedRowReusedBeforeItsSenderIsFetchedShowsTheNewRow() throws Exception {
        Account bob = newAccount("Bob");
        newAccount("Me");
        // A received row (type 2) whose sender's name must be fetched by axCode, followed by a
        // sent row (type 1) with no axCode.
        List<RedPacketBillBean.ResultsDTO> bills = new Gson().fromJson("[{type:2,redType:1,money:1,axCode:'" + bob.axCode
                + "',updateTime:'2024-01-01 10:00:00'},{type:1,redType:1,money:2,createTime:'2024-01-01 10:00:01'}]",
                new TypeToken<List<RedPacketBillBean.ResultsDTO>>() { }.getType());
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
        RedPacketBillAdapter rows = new RedPacketBillAdapter(bills, list.getContext());
        // One holder bound to row 0 and at once to row 1, before row 0's sender profile arrives.
        // The late callback must not write row 0's name over the rebound holder.
        BaseViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(0));
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        waitForProfile(bob);
        assertEquals("普通红包", text(holder.itemView, R.id.name));
    }

    /** Rows of the wallet's bill as "label amount", once there are count of them. */
    private static List<String> walletRows(BillActivity bill, int count) {
        RecyclerView list = bill.findViewById(R.id.rv_bill);
        // The last position's holder is also awaited, because findViewHolderForAdapterPosition
        // gives null until the list has laid that row out; a count of 0 needs no holder.
        waitForUi(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View r = list.findViewHolderForAdapterPosition(i).itemView;
            out.add(text(r, R.id.bill_type) + " " + text(r, R.id.money));
        }
        return out;
    }

    private static BillActivity walletBill() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // zhangdan_rl is the wallet's entry to the bill.
        click(wallet, R.id.zhangdan_rl);
        return started(wallet, BillActivity.class);
    }

    private static <T extends Activity> T openRow(BillActivity bill, int position, Class<T> screen) {
        RecyclerView list = bill.findViewById(R.id.rv_bill);
        // Clicks the laid-out row and builds whichever detail screen that click started.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(bill, screen);
    }

    @Test
    public void walletBillShowsSendReceiveAndRefundRows() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        String team = newTeam(me, bob);
        wallet(me, 10000);
        GrabRedPacketTest.sendPacket(me, "roomJid", team, 1, 3, "0.10");
        String id = sent(me).get(0);
        open(bob, id);
        try {
            http("GET", "/stub/redPacketTtl?ms=0", null);
            // Looks the packet up once while the time to live is zero; errorCode 0 means the
            // look-up succeeded, and the refund row below is expected to follow from it.
            assertEquals(0, api(me, "/api/app/redPack/getRedPacket?bizNo=" + id, null).get("errorCode").getAsInt());
        } finally {
            http("GET", "/stub/redPacketTtl?ms=" + 24L * 3600 * 1000, null);
        }

        signInWithWallet(me);
        BillActivity bill = walletBill();
        // Newest first: the refund of the two unclaimed shares (+0.20), then the send of 0.30 in
        // all.
        assertEquals(List.of("红包退款 +0.20", "发红包 -0.30"), walletRows(bill, 2));
        RedPacketBackDetailActivity back = openRow(bill, 0, RedPacketBackDetailActivity.class);
        waitForUi("the refund", () -> "0.20".equals(text(back, R.id.money)));
        assertEquals("0.30", text(back, R.id.rechargeMoney));
        assertEquals("发出群红包", text(back, R.id.rechargeFrom));
        assertEquals(id, text(back, R.id.redPacketNo));
        SendRedPacketDetailActivity send = openRow(bill, 1, SendRedPacketDetailActivity.class);
        waitForUi("the send", () -> "0.30".equals(text(send, R.id.rechargeMoney)));
        // The send's detail reads as expired even though one of its three shares was taken.
        assertEquals("已过期", text(send, R.id.rechargeStatus));

        signInWithWallet(bob);
        BillActivity bobsBill = walletBill();
        // The receiving account has only its one 0.10 share.
        assertEquals(List.of("领取红包 +0.10"), walletRows(bobsBill, 1));
        ReciveRedPacketDetailActivity got = openRow(bobsBill, 0, ReciveRedPacketDetailActivity.class);
        waitForUi("the receipt", () -> "来自Me".equals(text(got, R.id.rechargeFrom)));
        assertEquals("0.10", text(got, R.id.rechargeMoney));
    }
}
