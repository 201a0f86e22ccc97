/*
 * Walks the card list from the pay centre's bank entry through two-screen binding (card and
 * mobile, then the SMS code), the unbinding popup, the add screen's field checks and the resend
 * countdown. bindThroughScreens chains the activities: it takes each started intent and builds the
 * next screen from it. It then hands the add screen's result back to the list so that the list
 * reloads. The list always carries one extra footer row for adding, so a list with n cards has n +
 * 1 items.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.im.yixun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

/**
 * Bank cards: the list (from the wallet overview), binding a card in two steps with the bank's SMS
 * code, unbinding through the bottom popup.
 */
public class BankCardsTest extends BankTestBase {

    /**
     * This reaches the list the way the user does: the pay centre's bank row starts
     * BankCardsActivity, and that intent is built into a running activity.
     */
    private BankCardsActivity openBankCards() {
        PayCenterActivity center = Robolectric.buildActivity(PayCenterActivity.class).setup().get();
        click(center, R.id.bank_layout);
        Intent intent = shadowOf(center).getNextStartedActivity();
        return Robolectric.buildActivity(BankCardsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(BankCardsActivity cards) {
        return cards.findViewById(R.id.rv_bank_card);
    }

    /** Binds a card the way the user does: footer row, card and mobile, the bank's code. */
    private void bindThroughScreens(BankCardsActivity cards, String cardNo, String mobile, int cardsBefore) throws Exception {
        RecyclerView list = list(cards);
        // the add row: the adapter's footer (its own view inside the adapter's footer holder)
        waitForUi("the add row", () -> list.findViewHolderForAdapterPosition(cardsBefore) != null);
        // The footer sits at position cardsBefore, right after the existing cards.
        assertTrue(((ViewGroup) list.findViewHolderForAdapterPosition(cardsBefore).itemView).getChildAt(0).performClick());
        Intent addIntent = shadowOf(cards).getNextStartedActivity();
        assertEquals(AddBankCardActivity.class.getName(), addIntent.getComponent().getClassName());
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, addIntent).setup().get();
        assertEquals("**明", text(add.findViewById(R.id.name)));
        // The bind button is disabled while the fields are empty and becomes enabled once card and
        // mobile are both filled.
        assertFalse(add.findViewById(R.id.sure_band_btn).isEnabled());
        setText(add, R.id.band_card_account_et, cardNo);
        setText(add, R.id.band_card_phone_et, mobile);
        assertTrue(add.findViewById(R.id.sure_band_btn).isEnabled());
        ((android.widget.CheckBox) add.findViewById(R.id.cb_fuwu)).setChecked(true);
        click(add, R.id.sure_band_btn);
        // This waits for the add screen to start the confirm screen; that intent carries the
        // entered card number as bankCardNum.
        Intent confirmIntent = waitForStarted(add);
        assertEquals(cardNo, confirmIntent.getStringExtra("bankCardNum"));

        ConfirmAddBankCardActivity confirm = Robolectric.buildActivity(ConfirmAddBankCardActivity.class, confirmIntent).setup().get();
        // The confirm screen masks the mobile, keeping the first three characters and everything
        // from the eighth on: 12345678901 shows as 123****8901.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(confirm.findViewById(R.id.phone_num)));
        // smsCode gives the code issued for this mobile, so the correct code is entered.
        setText(confirm, R.id.auth_code_edit, smsCode(mobile));
        click(confirm, R.id.confirm_btn);
        waitForToast("绑卡成功");
        // A successful bind closes both the confirm screen and the add screen.
        assertTrue(confirm.isFinishing());
        assertTrue(add.isFinishing());
        // back on the list: it reloads whatever the add screen returns
        shadowOf(cards).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        // The count rises by one card, and the footer is counted too: binding into an empty list
        // takes the count from 1 to 2.
        waitForUi("the new card in the list", () -> list.getAdapter().getItemCount() == cardsBefore + 2);
    }

    @Test
    public void bindTwoCardsThenUnbindOne() throws Exception {
        signInVerified();
        BankCardsActivity cards = openBankCards();
        RecyclerView list = list(cards);
        // Before any bind, the adapter holds only the footer.
        waitForUi("the empty list with its add row", () -> list.getAdapter().getItemCount() == 1);

        // The two prefixes give two different numbers, each ending in a valid Luhn digit.
        String first = cardNumber("6228480"), second = cardNumber("6217001");
        bindThroughScreens(cards, first, newPhone(), 0);
        bindThroughScreens(cards, second, newPhone(), 1);
        waitForUi("the rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the second card, and bank_num_end shows its last four digits (from index 12 of
        // the 16).
        assertEquals("中国建设银行", text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type_tv)));
        assertEquals(second.substring(12), text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bank_num_end)));

        // unbind the first card: its row's button opens the popup, whose button unbinds
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_card).performClick());
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The popup's own confirm button reuses the id delete_card.
        assertTrue(popup.getContentView().findViewById(R.id.delete_card).performClick());
        waitForToast("解绑成功");
        // One card and the footer remain.
        waitForUi("the list without it", () -> list.getAdapter().getItemCount() == 2);
        // The server is read directly to confirm that the first card was unbound there and not
        // only removed from the list.
        JsonArray left = api("GET", "/api/app/accountBank/getBankCard", null).getAsJsonArray("results");
        assertEquals(1, left.size());
        assertEquals(second.substring(12), left.get(0).getAsJsonObject().get("shortCardNo").getAsString());
    }

    @Test
    public void addCardChecksItsFieldsInOrderAndAWrongCodeShowsTheServersText() throws Exception {
        signInVerified();
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        // Each tap shows only the first failing check, so the fields are filled one at a time. The
        // order is: empty card, empty mobile, card format, mobile format, then the unticked
        // agreement.
        click(add, R.id.sure_band_btn);
        waitForToast("请输入银行卡号");
        // This number ends in 1, while cardNumber would end the same body in 7. The short mobile
        // is wrong as well, but only the card's error shows, so the card is checked before the
        // mobile.
        setText(add, R.id.band_card_account_et, "6228480000000001");
        click(add, R.id.sure_band_btn);
        waitForToast("请输入银行卡预留手机号");
        setText(add, R.id.band_card_phone_et, "1390000");
        click(add, R.id.sure_band_btn);
        waitForToast("银行卡号格式不正确，请检查后在试");
        String card = cardNumber("6222020"), mobile = newPhone();
        setText(add, R.id.band_card_account_et, card);
        click(add, R.id.sure_band_btn);
        waitForToast("手机号格式不正确，请检查后在试");
        setText(add, R.id.band_card_phone_et, mobile);
        click(add, R.id.sure_band_btn);
        waitForToast("请先同意《用户协议和隐私政策》");
        ((android.widget.CheckBox) add.findViewById(R.id.cb_fuwu)).setChecked(true);
        click(add, R.id.sure_band_btn);
        Intent confirmIntent = waitForStarted(add);

        ConfirmAddBankCardActivity confirm = Robolectric.buildActivity(ConfirmAddBankCardActivity.class, confirmIntent).setup().get();
        String code = smsCode(mobile);
        // The test enters whichever of 000000 and 111111 differs from the real code, so the code
        // is always wrong.
        setText(confirm, R.id.auth_code_edit, code.equals("000000") ? "111111" : "000000");
        click(confirm, R.id.confirm_btn);
        waitForToast("验证码错误");
        // A wrong code keeps the screen open and binds nothing on the server.
        assertFalse(confirm.isFinishing());
        assertEquals(0, api("GET", "/api/app/accountBank/getBankCard", null).getAsJsonArray("results").size());
    }

    @Test
    public void aResendAfterTheCountdownStartsItAgain() throws Exception {
        signInVerified();
        String card = cardNumber("6222021"), mobile = newPhone();
        // The bind is started on the server, and the confirm screen is opened directly with the
        // order id, card and mobile extras, skipping the add screen.
        String order = api("POST", "/api/app/accountBank/addBankCard", Map.of("bankCardNo", card, "mobile", mobile)).get("results").getAsString();
        Intent intent = new Intent().putExtra("ncountOrderId", order).putExtra("bankCardNum", card).putExtra("phoneNum", mobile);
        ConfirmAddBankCardActivity confirm = Robolectric.buildActivity(ConfirmAddBankCardActivity.class, intent).setup().get();
        TextView resend = confirm.findViewById(R.id.send_again_btn);
        // This runs the main looper one second past the countdown, which starts at 60 as the later
        // "60 s" shows, so the resend label comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(resend));
        click(confirm, R.id.send_again_btn);
        waitForToast("验证码发送成功");
        // A successful resend restarts the countdown at 60 s and disables the button.
        assertEquals("60 s", text(resend));
        assertFalse(resend.isEnabled());
    }
}
