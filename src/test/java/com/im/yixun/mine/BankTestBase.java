/*
 * Shared setup for the wallet screens that need cards: a signed-in user whose real-name check
 * passed both on the server and in preferences, plus an optional pay password. Cards are bound
 * straight through the API. cardNumber makes numbers that pass the Luhn check, and
 * bindCardOnServer runs both binding steps with the SMS code. balance, latestPopup and clickRow
 * read state back for the assertions.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A signed-in user with the real-name check done (bank cards need it) and helpers for the card,
 * recharge and withdrawal screens.
 */
public abstract class BankTestBase extends WalletTestBase {

    /**
     * This is the value set as the server's pay password, and it is sent with every recharge,
     * withdrawal and order that asks for one.
     */
    protected static final String PAY_PASSWORD = "135790";

    /** Starting an activity the manifest does not declare fails, as on a device. */
    @Before
    public void declaredActivitiesOnly() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Signs in and passes the real-name check, stored as AttestationActivity stores it. */
    protected void signInVerified() throws Exception {
        signIn();
        String id = idNumber("19900101", "123");
        // The server must accept the check (errorCode 0) before the flags are written.
        assertEquals(0, api("POST", "/api/app/account/realName", Map.of("userName", NAME, "certNo", id)).get("errorCode").getAsInt());
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // The screens read these preferences: the add-card screen, for one, shows realName masked,
        // as **明.
        prefs.putBoolean("isRealName", true);
        prefs.putSP("realName", NAME);
    }

    protected void setPayPassword() throws Exception {
        assertEquals(0, api("POST", "/api/app/account/initPayPassword", Map.of("password", PAY_PASSWORD)).get("errorCode").getAsInt());
    }

    /** A card number: the prefix, zeros, then the Luhn check digit (16 digits in all). */
    protected static String cardNumber(String prefix) {
        StringBuilder body = new StringBuilder(prefix);
        // The prefix is padded with zeros to 15 digits; a longer prefix is kept whole.
        while (body.length() < 15) {
            body.append('0');
        }
        // The loop tries each check digit and keeps the one whose Luhn sum is a multiple of 10.
        // Exactly one of 0 to 9 fits, so for an all-digit prefix the AssertionError is not
        // reached. For 6228480 the body 622848000000000 sums to 33, so 7 is appended.
        for (int check = 0; check <= 9; check++) {
            String no = body.toString() + check;
            int sum = 0;
            for (int i = 0; i < no.length(); i++) {
                // The walk starts at the rightmost digit. Every second digit from the right,
                // beginning with the one left of the check digit, is doubled, and a two-digit
                // result loses 9 (8 doubled is 16, counted as 7).
                int d = no.charAt(no.length() - 1 - i) - '0';
                if (i % 2 == 1) {
                    d *= 2;
                    if (d > 9) {
                        d -= 9;
                    }
                }
                sum += d;
            }
            if (sum % 10 == 0) {
                return no;
            }
        }
        throw new AssertionError();
    }

    /** Binds a card straight on the server (both steps), for tests of the screens that use cards. */
    protected void bindCardOnServer(String cardNo, String mobile) throws Exception {
        // Step one answers with the order id in results; step two submits that id with the card
        // number and the SMS code issued to mobile.
        JsonObject add = api("POST", "/api/app/accountBank/addBankCard", Map.of("bankCardNo", cardNo, "mobile", mobile));
        assertEquals(0, add.get("errorCode").getAsInt());
        JsonObject submit = api("POST", "/api/app/accountBank/submitAddBankCard", Map.of("bankCardNo", cardNo,
                "ncountOrderId", add.get("results").getAsString(), "smsCode", smsCode(mobile)));
        assertEquals(0, submit.get("errorCode").getAsInt());
    }

    protected long balance() throws Exception {
        // The balance is read from the account overview as a whole number, in the same unit as the
        // fen value BillTest sets.
        return api("GET", "/api/app/account/accountIndex", null).getAsJsonObject("results").get("balanceAmount").getAsLong();
    }

    protected static PopupWindow latestPopup() {
        // This is the popup shown most recently anywhere in the application, which is why callers
        // check isShowing right away.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps row `position` of a RecyclerView once it is laid out. */
    protected static void clickRow(RecyclerView list, int position) {
        // RecyclerView creates holders only when it lays out, so this waits until the position has
        // one before tapping its item view.
        waitForUi("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(row);
        row.performClick();
    }
}
