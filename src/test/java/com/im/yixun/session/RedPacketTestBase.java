/*
 * Prepares wallet-ready accounts on the test server and offers the screen steps shared by
 * red-packet tests. wallet() signs in, registers a real name and the pay password, then asks a
 * stub endpoint to give the account's mobile a balance in fen. signInWithWallet() later signs in
 * again and writes the local flags the send screens check. The other helpers open the send screen
 * from a chat, fill the pay dialog and wait for UI or profile state.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.main.activity.SendRedPacketActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/**
 * Accounts with a wallet (real name, pay password 135790, a balance) and the red-packet screens as
 * the chat opens them.
 */
public abstract class RedPacketTestBase extends ChatTestBase {

    protected static final String PAY_PASSWORD = "135790";

    /** Real name, pay password and a balance of fen for the account, as its login would know them. */
    protected static void wallet(Account a, long fen) throws Exception {
        signIn(a);
        // Each setup call must answer errorCode 0, so a failed setup stops the test here instead
        // of surfacing later as a refused payment.
        assertEquals(0, api(a, "/api/app/account/realName", Map.of("userName", "张小明", "certNo", "110105199001011232")).get("errorCode").getAsInt());
        assertEquals(0, api(a, "/api/app/account/initPayPassword", Map.of("password", PAY_PASSWORD)).get("errorCode").getAsInt());
        // The balance stub is keyed by mobile, which is read from the account's IM profile.
        String mobile = await(NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(a.axCode))).get(0).getMobile();
        // fen are hundredths of a yuan: 10000 gives a balance of 100.00.
        http("GET", "/stub/balance?mobile=" + mobile + "&fen=" + fen, null);
    }

    /** Signs in as the account with the flags its login stores. */
    protected static void signInWithWallet(Account a) {
        signIn(a);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // Written after signIn, so they hold for whichever account signed in last.
        sp.putBoolean("isRealName", true);
        sp.putBoolean("isSetPayPsw", true);
    }

    /** The account's balance in fen, as the server holds it. */
    protected static long balance(Account a) throws Exception {
        return api(a, "/api/app/account/accountIndex", null).getAsJsonObject("results").get("balanceAmount").getAsLong();
    }

    /** Taps the chat's red-packet action; the send screen it opens. */
    protected static SendRedPacketActivity openSend(SessionActivity chat) {
        tapAction(chat, R.string.red_packet);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendRedPacketActivity.class.getName(), intent.getComponent().getClassName());
        SendRedPacketActivity send = Robolectric.buildActivity(SendRedPacketActivity.class, intent).setup().get();
        // the screen puts the sender's own name, fetched on open when not cached, into the request
        waitForUi("the sender's profile", () -> org.robolectric.util.ReflectionHelpers.getField(send, "userInfo") != null);
        return send;
    }

    /** Taps send and types the pay password into the dialog; returns the dialog. */
    protected static Dialog pay(SendRedPacketActivity send, String password) {
        click(send, R.id.btn_send_red_packet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) ((ViewGroup) dialog.findViewById(R.id.passwordInputView)).getChildAt(0)).setText(password);
        return dialog;
    }

    protected static void waitForFinish(Activity activity) {
        waitForUi("the screen to close", activity::isFinishing);
    }

    /** Waits until the account's profile is fetched and the callbacks waiting for it have run. */
    protected static void waitForProfile(Account a) {
        UserService users = NIMClient.getService(UserService.class);
        int[] after = new int[1];
        // The counter lets the condition pass only on the fourth check after the profile is
        // cached, giving callbacks queued behind the fetch a few more UI turns to run.
        waitForUi(a.axCode + "'s profile", () -> users.getUserInfo(a.axCode) != null && ++after[0] > 3);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
