/*
 * Walks a recharge from the wallet through every prompt against the test server. The account is
 * verified, has a pay password and has a card bound on the server. The path runs through the
 * wallet's recharge row, the amount grid, the card popup, the pay-password dialog and the SMS
 * dialog. After the code the screen polls the order: it must stay put while unpaid, then move to
 * RechargeOkActivity and credit the balance once /stub/pay marks it paid. The IM history of the
 * yixun_pay session is then read for the notice.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Recharge from the wallet: amount, card, pay password, the bank's SMS code, then the payment
 * channel, which holds the order as PAYING until the test's own call marks it paid.
 */
public class RechargeTest extends BankTestBase {

    @Test
    public void rechargeStaysPayingUntilThePaymentChannelSaysPaid() throws Exception {
        signInVerified();
        setPayPassword();
        String card = cardNumber("6214830"), cardMobile = newPhone();
        bindCardOnServer(card, cardMobile);

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The recharge click below is made only after the wallet has stored the pay-password flag
        // as true.
        waitFor("the pay-password flag", () -> SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("isSetPayPsw"));
        click(wallet, R.id.chongzhi);
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        GridView grid = recharge.findViewById(R.id.gridview);
        // Six amounts in the grid and the card row's prompt text show that both the amounts and
        // the card list have loaded.
        waitForUi("the amounts and cards", () -> grid.getAdapter().getCount() == 6
                && "选择银行卡充值".equals(text(recharge.findViewById(R.id.add_bank_card))));

        // choose the card in the bottom popup
        click(recharge, R.id.select_bank_card);
        waitForUi("the card popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        clickRow(popup.getContentView().findViewById(R.id.rv_bank_card), 0);
        assertTrue(popup.getContentView().findViewById(R.id.sureBtn).performClick());
        // The chosen card shows as the bank's name with the card number from its thirteenth
        // character on.
        assertEquals("招商银行(" + card.substring(12) + ")", text(recharge.findViewById(R.id.bank_card_name)));
        String cardId = api("GET", "/api/app/accountBank/getBankCard", null).getAsJsonArray("results").get(0).getAsJsonObject().get("id").getAsString();
        // The chosen card's server id is stored under bankIdRecharge; it is the first card the
        // server lists, the only one bound.
        assertEquals(cardId, SharedPreferencesUtil.getInstance(recharge).getSP("bankIdRecharge"));

        // 100元, then a wrong pay password: the server's text, and the dialog again
        grid.performItemClick(null, 0, 0);
        // Grid item 0 is 100, shown with two decimals.
        assertEquals("100.00", text(recharge.findViewById(R.id.withdrawal_money)));
        click(recharge, R.id.recharge);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("100.00", text(pay.findViewById(R.id.tvMoney)));
        typeCode(pay.findViewById(R.id.passwordInputView), "000000");
        waitForUiToast("支付密码错误");
        // A wrong password leaves the pay dialog open with the server's text, so the same dialog
        // takes the right password next.
        assertTrue(pay.isShowing());

        typeCode(pay.findViewById(R.id.passwordInputView), PAY_PASSWORD);
        waitForUiToast("验证码发送成功");
        Dialog sms = ShadowDialog.getLatestDialog();
        assertTrue(sms.isShowing());
        typeCode(sms.findViewById(R.id.passwordInputView), smsCode(cardMobile));

        // the channel answers PAYING: the screen keeps polling (once a second), nothing is credited
        long end = System.currentTimeMillis() + 6_000;
        // About six seconds of main-looper time pass in 100 ms steps, with short sleeps so server
        // calls can answer. At one poll a second that is some six polls, all answered PAYING.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertFalse(recharge.isFinishing());
        // balance() counts hundredths: 0 means nothing is credited yet, and 100.00 later reads
        // 10000.
        assertEquals(0, balance());

        // the test's call to the payment stand-in marks the order paid
        assertEquals(0, http("GET", "/stub/pay?mobile=" + phone, null).get("errorCode").getAsInt());
        Intent[] ok = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        waitForUi("the result screen", () -> (ok[0] = shadowOf(recharge).getNextStartedActivity()) != null);
        assertEquals(RechargeOkActivity.class.getName(), ok[0].getComponent().getClassName());
        assertTrue(recharge.isFinishing());
        assertEquals(10000, balance());
        RechargeOkActivity result = Robolectric.buildActivity(RechargeOkActivity.class, ok[0]).setup().get();
        assertEquals("100.00", text(result.findViewById(R.id.tvMoney)));

        // the wallet service's IM account posts the recharge notice into the user's chat
        java.net.HttpURLConnection history = (java.net.HttpURLConnection) new java.net.URL(
                BASE + "/im/msg/history?sessionId=yixun_pay").openConnection();
        // The history is read as the user's IM account, named in a header.
        history.setRequestProperty("account", account);
        String reply = new String(history.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The reply is the failure message, so a missing notice prints what the history held.
        assertTrue(reply, reply.contains("103") && reply.contains("100.00"));
    }
}
