/*
 * Drives a withdrawal from the wallet screen through the amount grid, the card choice and the
 * pay-password dialog to the result screen, then checks the balance on the server. setUpUser
 * prepares a verified user with a pay password, one bound card and a stub balance in fen.
 * openFromWallet waits for the wallet's reply so the withdraw tap reaches WithdrawalActivity.
 * withdraw taps a grid item and the button, then types into the dialog that opens. Failures are
 * checked through toasts and an unchanged balance, and failCalls simulates a failing network.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Withdrawal from the wallet: amount, card, the fee in the pay-password dialog, the result screen;
 * the server takes the amount from the balance and the card receives it less the fee.
 */
public class WithdrawalTest extends BankTestBase {

    /**
     * The card number bound in setUpUser; its characters from index 12 on appear in the card name.
     */
    private String card;

    private void setUpUser(long balanceFen) throws Exception {
        signInVerified();
        setPayPassword();
        card = cardNumber("6214830");
        bindCardOnServer(card, newPhone());
        // The balance is set last, in fen: 10000 shows as 100.00 in the wallet.
        http("GET", "/stub/balance?mobile=" + phone + "&fen=" + balanceFen, null);
    }

    /** Opens the wallet, waits until it shows the balance (its reply, with the pay-password flag, is in), taps withdraw. */
    private WithdrawalActivity openFromWallet(String balance) {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance appears only with the wallet's reply, which also carries the pay-password
        // flag that decides where the withdraw tap leads.
        waitFor("the balance", () -> balance.equals(text(wallet.findViewById(R.id.myblance))));
        click(wallet, R.id.quxian);
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WithdrawalActivity.class.getName(), intent.getComponent().getClassName());
        WithdrawalActivity draw = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
        GridView grid = draw.findViewById(R.id.gridview);
        // Six grid amounts and the card prompt text mean both loads have finished. Index 0 is 50,
        // and indexes 4 and 5 are 1000 and 2000 in the tests below.
        waitForUi("the amounts and cards", () -> grid.getAdapter().getCount() == 6
                && "选择银行卡提现".equals(text(draw.findViewById(R.id.add_bank_card))));
        return draw;
    }

    /** Picks an amount, taps withdraw, types the password into the dialog; returns the dialog. */
    private static Dialog withdraw(WithdrawalActivity draw, int amountIndex, String password) {
        ((GridView) draw.findViewById(R.id.gridview)).performItemClick(null, amountIndex, amountIndex);
        click(draw, R.id.tixian_bank);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        typeCode(dialog.findViewById(R.id.passwordInputView), password);
        return dialog;
    }

    @Test
    public void withdrawPartOfTheBalanceToTheChosenCard() throws Exception {
        setUpUser(10000);
        WithdrawalActivity draw = openFromWallet("100.00");
        waitForUi("the balance", () -> "当前零钱余额￥100.00".equals(text(draw.findViewById(R.id.balance))));

        click(draw, R.id.select_bank_card);
        waitForUi("the card popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        clickRow(popup.getContentView().findViewById(R.id.rv_bank_card), 0);
        // performClick returns true only when the confirm button has a click listener.
        assertTrue(popup.getContentView().findViewById(R.id.sureBtn).performClick());
        String cardName = "招商银行(" + card.substring(12) + ")";
        assertEquals(cardName, text(draw.findViewById(R.id.bank_card_name)));

        // 50元: fee 50 * 0.6% + 1 = 1.30, so 48.70 reaches the card
        ((GridView) draw.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals("50.00", text(draw.findViewById(R.id.withdrawal_money)));
        click(draw, R.id.tixian_bank);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("48.70", text(dialog.findViewById(R.id.tvMoney)));
        assertEquals("￥1.30", text(dialog.findViewById(R.id.tvServiceCharge)));
        assertEquals("0.6%", text(dialog.findViewById(R.id.tvRate)));
        typeCode(dialog.findViewById(R.id.passwordInputView), PAY_PASSWORD);
        Intent done = waitForStarted(draw);
        assertEquals(WithdrawalSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The whole 50.00 (5000 fen) leaves the 10000 fen balance; the fee comes out of what the
        // card receives.
        assertEquals(5000, balance());

        WithdrawalSuccessActivity success = Robolectric.buildActivity(WithdrawalSuccessActivity.class, done).setup().get();
        assertEquals(cardName, text(success.findViewById(R.id.tvBankCard)));
        assertEquals("48.70", text(success.findViewById(R.id.tvAmount)));
        assertEquals("￥1.30", text(success.findViewById(R.id.tvServiceCharge)));

        // the chosen card is remembered for the next withdrawal
        WithdrawalActivity again = openFromWallet("50.00");
        // The reopened wallet shows 50.00 left, and the card name returns without being chosen
        // again.
        waitForUi("the saved card", () -> cardName.equals(text(again.findViewById(R.id.bank_card_name))));
    }

    @Test
    public void wrongPasswordTooLargeAmountAndALostNetworkAreToldAndAmountsOfAThousandWork() throws Exception {
        setUpUser(150000);
        // The first bound card's id is stored under bankId, so the screen opens with that card
        // already chosen instead of going through the popup.
        String cardId = api("GET", "/api/app/accountBank/getBankCard", null).getAsJsonArray("results").get(0).getAsJsonObject().get("id").getAsString();
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("bankId", cardId);
        WithdrawalActivity draw = openFromWallet("1500.00");
        waitForUi("the saved card", () -> ("招商银行(" + card.substring(12) + ")").equals(text(draw.findViewById(R.id.bank_card_name))));

        // 1000元 (shown "1,000.00"): fee 7.00
        Dialog dialog = withdraw(draw, 4, "000000");
        // The dialog's amount is worked out before the password is checked, so it shows 993.00
        // even though the password is wrong.
        assertEquals("993.00", text(dialog.findViewById(R.id.tvMoney)));
        waitForUiToast("支付密码错误");
        withdraw(draw, 5, PAY_PASSWORD); // 2000元 > 1500
        waitForUiToast("零钱余额不足");
        assertFalse(draw.isFinishing());
        // Neither the wrong password nor the 2000 asked of a 1500 balance takes anything from the
        // 150000 fen.
        assertEquals(150000, balance());
        // Calls to appDraw fail until restoreCalls, so the screen reports a network error and the
        // next try goes through.
        failCalls("appDraw");
        withdraw(draw, 4, PAY_PASSWORD);
        waitForUiToast(draw.getString(R.string.network_error));
        restoreCalls();

        withdraw(draw, 4, PAY_PASSWORD);
        Intent done = waitForStarted(draw);
        // 150000 - 100000 fen for the 1000 withdrawn, again without the 7.00 fee.
        assertEquals(50000, balance());
        WithdrawalSuccessActivity success = Robolectric.buildActivity(WithdrawalSuccessActivity.class, done).setup().get();
        assertEquals("993.00", text(success.findViewById(R.id.tvAmount)));
        assertEquals("￥7.00", text(success.findViewById(R.id.tvServiceCharge)));
    }
}
