/*
 * Seeds money movements on the server through the API, opens BillActivity from the wallet and
 * compares the shown rows and totals with those movements. rows waits until the adapter count and
 * every row's holder are ready, then renders each row as a label and a signed amount. filter picks
 * a type from the popup, open taps a row and builds its detail screen, and pickMonth sets the date
 * dialog's year and month wheels. Rows are listed newest first, and the totals follow the current
 * filter and month.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.im.yixun.R;
import com.im.yixun.mine.bill_detail.RechargeBillDetailActivity;
import com.im.yixun.mine.bill_detail.ShopBackDetailActivity;
import com.im.yixun.mine.bill_detail.ShopBuyDetailActivity;
import com.im.yixun.mine.bill_detail.WithDrawBillDetailActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The monthly bill from the wallet: the month's money movements with income and spending totals,
 * the type filter, the month picker, and each row's detail screen, all read from the movements the
 * server recorded.
 */
public class BillTest extends BankTestBase {

    /**
     * rechargeThenWithdraw sets this so that the detail tests can check the card's last four
     * digits.
     */
    private String card;

    /** A verified user with a card, a paid recharge of 100元, then a withdrawal of 50元. */
    private void rechargeThenWithdraw() throws Exception {
        signInVerified();
        setPayPassword();
        card = cardNumber("6214830");
        String cardMobile = newPhone();
        bindCardOnServer(card, cardMobile);
        // The bound card's agreement number is how the recharge and withdrawal requests name the
        // card.
        String agr = api("GET", "/api/app/accountBank/getBankCard", null).getAsJsonArray("results")
                .get(0).getAsJsonObject().get("bindCardAgrNo").getAsString();
        // A recharge takes three calls: the order, its SMS confirmation, and the payment marked
        // through /stub/pay.
        String bizNo = api("POST", "/api/app/recharge/recharge", Map.of("businessType", "100元", "cardAgrNo", agr,
                "password", PAY_PASSWORD)).getAsJsonObject("results").get("bizNo").getAsString();
        assertEquals(0, api("POST", "/api/app/recharge/rechargeOk", Map.of("orderId", bizNo, "smsCode", smsCode(cardMobile)))
                .get("errorCode").getAsInt());
        assertEquals(0, http("GET", "/stub/pay?bizNo=" + bizNo, null).get("errorCode").getAsInt());
        // The withdrawal is requested after the recharge is paid, so it is the newer of the two
        // rows.
        assertEquals(0, api("POST", "/api/app/draw/appDraw", Map.of("businessType", "50元", "cardAgrNo", agr,
                "password", PAY_PASSWORD)).get("errorCode").getAsInt());
        // a second recharge the payment channel has not paid: no money moved, so no row
        String unpaid = api("POST", "/api/app/recharge/recharge", Map.of("businessType", "200元", "cardAgrNo", agr,
                "password", PAY_PASSWORD)).getAsJsonObject("results").get("bizNo").getAsString();
        // Its result is not checked; what matters is that the bill leaves this order out.
        api("POST", "/api/app/recharge/rechargeOk", Map.of("orderId", unpaid, "smsCode", smsCode(cardMobile)));
    }

    private static BillActivity openFromWallet() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The bill entry is tapped only once the isSetPayPsw preference reads true.
        waitFor("the pay-password flag", () -> SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("isSetPayPsw"));
        click(wallet, R.id.zhangdan_rl);
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BillActivity.class, intent).setup().get();
    }

    /** The rows shown, each as "label sign-amount", once there are `count` of them. */
    private static List<String> rows(BillActivity bill, int count) {
        RecyclerView list = bill.findViewById(R.id.rv_bill);
        // This waits for both the count and a holder at every position, because the count alone
        // can be reached before the rows are laid out. rows(bill, 0) therefore waits for an empty
        // list.
        waitForUi(count + " rows", () -> {
            if (list.getAdapter().getItemCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (list.findViewHolderForAdapterPosition(i) == null) {
                    return false;
                }
            }
            return true;
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row is the label and the amount joined by a space, e.g. 用户提现 -50.00.
            out.add(text(row.findViewById(R.id.bill_type)) + " " + text(row.findViewById(R.id.money)));
        }
        return out;
    }

    /**
     * This taps the type label to open the filter popup, taps the entry, and checks that choosing
     * closes the popup.
     */
    private static void filter(BillActivity bill, int entry) {
        click(bill, R.id.bill_type);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(entry).performClick());
        assertTrue(!popup.isShowing());
    }

    /** Opens row `position`'s detail screen. */
    private static <T extends Activity> T open(BillActivity bill, int position, Class<T> screen) {
        clickRow(bill.findViewById(R.id.rv_bill), position);
        Intent intent = shadowOf(bill).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void rechargeAndWithdrawalShowWithTheirTotalsAndTheFilterNarrowsToOne() throws Exception {
        rechargeThenWithdraw();
        BillActivity bill = openFromWallet();
        Calendar now = Calendar.getInstance();
        // The opening month is the current one, written without a leading zero.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(bill.findViewById(R.id.tvDate)));
        // The withdrawal is newer, so it comes first; the unpaid 200元 recharge has no row.
        assertEquals(List.of("用户提现 -50.00", "用户充值 +100.00"), rows(bill, 2));
        // Over all types, income is the 100.00 recharge and spending is the 50.00 withdrawal.
        assertEquals("收入：￥100.00", text(bill.findViewById(R.id.tvIncome)));
        assertEquals("支出：￥50.00", text(bill.findViewById(R.id.tvPay)));

        filter(bill, R.id.type2);
        assertEquals("用户提现", text(bill.findViewById(R.id.tv_type)));
        // type2 keeps only the withdrawal, and with no income left the income total is hidden.
        assertEquals(List.of("用户提现 -50.00"), rows(bill, 1));
        assertEquals(View.GONE, bill.findViewById(R.id.tvIncome).getVisibility());
        assertEquals("支出：￥50.00", text(bill.findViewById(R.id.tvPay)));

        filter(bill, R.id.type1);
        // This is polled because the list still holds one row from the previous filter, so
        // rows(bill, 1) alone could read the old withdrawal row.
        waitForUi("the recharge row", () -> List.of("用户充值 +100.00").equals(rows(bill, 1)));
        assertEquals(View.GONE, bill.findViewById(R.id.tvPay).getVisibility());
        assertEquals("收入：￥100.00", text(bill.findViewById(R.id.tvIncome)));

        filter(bill, R.id.type4);
        // type4 matches neither movement: the list empties and the spending total shows zero.
        rows(bill, 0);
        assertEquals("支出：￥0.00", text(bill.findViewById(R.id.tvPay)));
    }

    @Test
    public void rechargeAndWithdrawalRowsOpenTheirDetails() throws Exception {
        rechargeThenWithdraw();
        BillActivity bill = openFromWallet();
        // The test waits for both rows before tapping, so positions 0 and 1 are the withdrawal and
        // the recharge.
        rows(bill, 2);
        String last4 = card.substring(12);

        WithDrawBillDetailActivity draw = open(bill, 0, WithDrawBillDetailActivity.class);
        // 50元 less the fee of 50 * 0.6% + 1 = 1.30
        waitForUi("the withdrawal", () -> ("到招商银行（" + last4 + "）").equals(text(draw.findViewById(R.id.withdrawalTo))));
        // money shows the net amount, 50.00 − 1.30 = 48.70, while withdrawalMoney2 keeps the
        // requested 50.00.
        assertEquals("￥48.70", text(draw.findViewById(R.id.money)));
        assertEquals("50.00", text(draw.findViewById(R.id.withdrawalMoney2)));
        assertEquals("1.30", text(draw.findViewById(R.id.serviceMoney)));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.success2).getVisibility());
        assertEquals(View.GONE, draw.findViewById(R.id.success).getVisibility());

        RechargeBillDetailActivity recharge = open(bill, 1, RechargeBillDetailActivity.class);
        waitForUi("the recharge", () -> ("来自招商银行（" + last4 + "）").equals(text(recharge.findViewById(R.id.rechargeFrom))));
        assertEquals("100.00", text(recharge.findViewById(R.id.rechargeMoney)));
        assertEquals("充值成功", text(recharge.findViewById(R.id.rechargeStatus)));
        // The recharge number shown is the bizNo extra that the bill put in the intent.
        assertEquals(recharge.getIntent().getStringExtra("bizNo"), text(recharge.findViewById(R.id.rechargeNo)));
    }

    @Test
    public void aLoadLostOnTheNetworkAfterAFilterChangeClearsTheRowsAndSaysSo() throws Exception {
        rechargeThenWithdraw();
        BillActivity bill = openFromWallet();
        rows(bill, 2);
        // From here on, calls matching accountOrder fail, so the reload started by the filter
        // change is the one that is lost.
        failCalls("accountOrder");
        filter(bill, R.id.type2);
        waitForUiToast(bill.getString(R.string.network_error));
        // On failure the two earlier rows are cleared, not kept.
        rows(bill, 0);
    }

    /**
     * NumberPickers are collected depth-first in child order, so the year wheel, which comes first
     * in the layout, lands at index 0.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens the month picker, sets its year and month wheels, taps 完成. */
    private static void pickMonth(BillActivity bill, int year, int month) {
        click(bill, R.id.selectDate);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The wheels are searched from the dialog's root view, reached through its 完成 button.
        View content = picker.findViewById(R.id.tv_finish).getRootView();
        List<NumberPicker> wheels = wheels(content, new ArrayList<>());
        assertEquals(2, wheels.size());
        // The year wheel runs from its fixed first year to the current year, and months are
        // 1-based, since callers pass MONTH + 1.
        assertEquals(2015, wheels.get(0).getMinValue());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), wheels.get(0).getMaxValue());
        wheels.get(0).setValue(year);
        // setValue does not notify the wheel's change listener, so the tap on 完成 is what applies
        // the choice.
        wheels.get(1).setValue(month);
        assertTrue(picker.findViewById(R.id.tv_finish).performClick());
    }

    @Test
    public void anEarlierMonthIsEmptyWithZeroTotalsAndTheServersErrorTextIsShown() throws Exception {
        rechargeThenWithdraw();
        BillActivity bill = openFromWallet();
        rows(bill, 2);

        pickMonth(bill, 2015, 1);
        // A picked month is written with two digits, unlike the opening label.
        assertEquals("2015年01月", text(bill.findViewById(R.id.tvDate)));
        // There are no movements in that month, so there are no rows and both totals are zero.
        rows(bill, 0);
        assertEquals("收入：￥0.00", text(bill.findViewById(R.id.tvIncome)));
        assertEquals("支出：￥0.00", text(bill.findViewById(R.id.tvPay)));

        Calendar now = Calendar.getInstance();
        pickMonth(bill, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // Picking the current month again reloads both rows.
        rows(bill, 2);

        // On a phone set to Egyptian Arabic the picked month is written in Arabic-Indic digits,
        // which the server refuses: its text is shown (not the bare error code).
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            pickMonth(bill, 2016, 1);
        } finally {
            // The locale is restored in finally, so a failure inside pickMonth does not leave
            // later tests in the Arabic locale.
            Locale.setDefault(before);
        }
        waitForUiToast("月份格式不正确");
    }

    @Test
    public void aShopPurchaseAndItsRefundShowAndOpenTheirDetails() throws Exception {
        // A plain sign-in is enough, because the purchase is paid from the balance with no card or
        // real-name check.
        signIn();
        setPayPassword();
        // The balance is set directly in fen; 100000 covers the 278.00 order.
        http("GET", "/stub/balance?mobile=" + phone + "&fen=100000", null);
        assertEquals(0, api("POST", "/api/app/tmpOrder/submitOrder", Map.of("payPassword", PAY_PASSWORD, "address", "北京市朝阳区",
                "totalMoney", "278.00", "items", "[{\"title\":\"外套\",\"money\":\"278.0\",\"imgPath\":\"\",\"count\":1}]"))
                .get("errorCode").getAsInt());
        // The order listed first in orderList carries the bizNo that both the purchase row and the
        // refund row show.
        JsonObject bought = api("GET", "/api/app/tmpOrder/orderList", null).getAsJsonArray("results").get(0).getAsJsonObject();
        String bizNo = bought.get("bizNo").getAsString();
        // nothing in the app refunds: the stand-in's hook records the refund
        assertEquals(0, http("GET", "/stub/refund?bizNo=" + bizNo, null).get("errorCode").getAsInt());
        // The refund returns the full 278.00, so the balance is back at the 100000 set above.
        assertEquals(100000, balance());

        BillActivity bill = openFromWallet();
        // The refund is newer, so it is listed first, and income and spending are both 278.00.
        assertEquals(List.of("商品退款 +278.00", "商品下单 -278.00"), rows(bill, 2));
        assertEquals("收入：￥278.00", text(bill.findViewById(R.id.tvIncome)));
        assertEquals("支出：￥278.00", text(bill.findViewById(R.id.tvPay)));

        ShopBackDetailActivity back = open(bill, 0, ShopBackDetailActivity.class);
        waitForUi("the refund", () -> "退款成功".equals(text(back.findViewById(R.id.rechargeStatus))));
        assertEquals("278.00", text(back.findViewById(R.id.returnMoney)));
        // Both detail screens show the order's bizNo in redPacketNo.
        assertEquals(bizNo, text(back.findViewById(R.id.redPacketNo)));

        filter(bill, R.id.type8);
        // type8 keeps only the purchase.
        assertEquals(List.of("商品下单 -278.00"), rows(bill, 1));
        ShopBuyDetailActivity buy = open(bill, 0, ShopBuyDetailActivity.class);
        waitForUi("the purchase", () -> "支付成功".equals(text(buy.findViewById(R.id.rechargeStatus))));
        assertEquals("278.00", text(buy.findViewById(R.id.rechargeMoney)));
        assertEquals(bizNo, text(buy.findViewById(R.id.redPacketNo)));
    }
}
