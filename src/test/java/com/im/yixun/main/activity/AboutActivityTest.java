/*
 * Exercises AboutActivity, reached through MainMenu with menu item 15, against the test server.
 * With a registered user's token, it checks the version label and the share chooser. It also
 * checks the site and privacy pages, both shown by YinSiActivity. The update check's outcome is
 * steered by telling a stub endpoint which latest version to report. An unknown access token
 * instead makes the update check show a relogin dialog; its confirm clears both stored tokens and
 * opens one password-login screen.
 */
package com.im.yixun.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.mine.YinSiActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * The about screen, opened from the main screen's menu: version, invite, site, privacy, update
 * check, and the "登录失效" dialog on an expired token.
 */
public class AboutActivityTest extends AppTestBase {

    /**
     * The same preferences helper the app reads the access token from, bound to the Robolectric
     * application.
     */
    private static SharedPreferencesUtil sp() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsVersionSharesOpensPagesAndChecksForUpdates() throws Exception {
        // Registering a new user on the test server yields a token the server accepts; storing it
        // under access_token is where the screen reads it.
        sp().putSP("access_token", registerUser(newPhone(), "abc12345").get("token").getAsString());
        AboutActivity about = MainMenu.open(15, AboutActivity.class);
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version_detail)).getText().toString());

        click(about, R.id.invite_friend_layout);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("嗨，我正在使用亿迅"));

        click(about, R.id.fcc_net);
        YinSiActivity site = Robolectric.buildActivity(YinSiActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("亿迅官网", ((TextView) site.findViewById(R.id.title)).getText().toString());
        assertEquals("www.app-site.example", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        click(about, R.id.yinsi);
        YinSiActivity privacy = Robolectric.buildActivity(YinSiActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/js/yixun.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        click(about, R.id.check_version);
        waitForUiToast("当前已是最新版本");
        // The stub sets the version the server reports as latest. The app shows V1.0.0, so a
        // reported 1.2.0 is newer and the check must announce an update.
        http("GET", "/stub/latestVersion?version=1.2.0", null);
        try {
            click(about, R.id.check_version);
            waitForUiToast("检测到新版本");
        } finally {
            // Restoring 1.0.0 in finally keeps the stub at no-update for other tests, even if this
            // one fails midway.
            http("GET", "/stub/latestVersion?version=1.0.0", null);
        }
    }

    @Test
    public void versionsCompareByTheirParts() throws Exception {
        sp().putSP("access_token", registerUser(newPhone(), "abc12345").get("token").getAsString());
        AboutActivity about = MainMenu.open(15, AboutActivity.class);
        try {
            // 0.10.1 against 1.0.0: the first parts, 0 and 1, already decide it, so no update is
            // reported.
            http("GET", "/stub/latestVersion?version=0.10.1", null);
            click(about, R.id.check_version);
            waitForUiToast("当前已是最新版本");
            // 1.1 against 1.0.0: the first parts tie, then 1 beats 0, so an update is reported
            // even though 1.1 has fewer parts.
            http("GET", "/stub/latestVersion?version=1.1", null);
            click(about, R.id.check_version);
            waitForUiToast("检测到新版本");
        } finally {
            http("GET", "/stub/latestVersion?version=1.0.0", null);
        }
    }

    @Test
    public void expiredTokenShowsReloginDialogWhoseConfirmClearsTheLogin() {
        Preferences.saveUserAccount("yx0000000001");
        Preferences.saveUserToken("token");
        // A token the server does not know makes the update request fail its login check, which is
        // what brings up the relogin dialog.
        sp().putSP("access_token", "no-such-token");
        AboutActivity about = MainMenu.open(15, AboutActivity.class);
        click(about, R.id.check_version);
        // A one-element array lets the lambda keep the dialog it found, since a captured local
        // must be effectively final.
        Dialog[] dialog = new Dialog[1];
        waitForUi("the relogin dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        assertEquals("登录失效", ((TextView) dialog[0].findViewById(R.id.title)).getText().toString());

        // performClick returns true only when a click listener is attached, so this also asserts
        // confirm is wired.
        assertTrue(dialog[0].findViewById(R.id.confirm).performClick());
        assertFalse(dialog[0].isShowing());
        assertEquals("", Preferences.getUserToken());
        assertEquals("", sp().getSP("access_token"));
        assertTrue(about.isFinishing());
        assertEquals(PswLoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertNull("one login screen", shadowOf(about).getNextStartedActivity());
    }
}
