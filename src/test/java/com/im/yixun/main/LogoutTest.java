/*
 * Drives both ways the main screen can end a login and checks what each leaves behind. The menu
 * test seeds a saved account and both tokens, then fires the first popup entry. It expects the
 * tokens emptied, one password-login screen without the kick-out flag, and the main screen
 * finishing. The kick-out test posts a login for the same account from another client type, waits
 * for the handoff, then builds the login screen from that intent to read its notice dialog.
 */
package com.im.yixun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

/**
 * Logging out from the main screen's menu, and the kick-out notice when the account signs in on
 * another client.
 */
public class LogoutTest extends ContactTestBase {

    @Test
    public void menuLogoutClearsTheLoginAndOpensPasswordLogin() {
        // The saved account and token make the main screen treat the user as logged in. The access
        // token lives in a separate store, so both are seeded to prove the logout empties each
        // one.
        Preferences.saveUserAccount("yx0000000001");
        Preferences.saveUserToken("token");
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.putSP("access_token", "abc");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.main_menu);
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The listener is called directly with item 0, so this test relies on logout being the
        // menu's first entry.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        assertEquals("", Preferences.getUserToken());
        assertEquals("", sp.getSP("access_token"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PswLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so the assertion only passes when the extra is present and
        // explicitly false.
        assertFalse(intent.getBooleanExtra("KICK_OUT", true));
        // A second started activity here would mean the login screen was launched twice.
        assertNull("one login screen", shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingInOnAnotherClientKicksTheMainScreenToTheLoginNotice() throws Exception {
        Account me = newAccount(null);
        signIn(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the same account signs in on a computer, as that client would
        http("POST", "/im/auth/login", Map.of("account", me.axCode, "clientType", 4, "customClientType", 0));
        // The kick-out reaches the app after the request returns, so the test waits for the
        // started activity rather than reading it at once.
        Intent intent = waitForStarted(activity);
        assertEquals(PswLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", Preferences.getUserToken());
        // Building the login screen from the received intent is what lets it read the kick-out
        // extras and show the dialog.
        Robolectric.buildActivity(PswLoginActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("电脑端0"));
    }
}
