/*
 * Walks the launcher, WelcomeActivity, through its first-start agreement dialog. Accepting leads
 * to the login screen, or to the main screen when an account and token are saved. Refusing
 * finishes without starting anything. Tapping the dialog's content opens the privacy page, whose
 * web view loads a bundled asset. A second launch after accepting goes straight to login, so the
 * acceptance is remembered.
 */
package com.im.yixun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.NewLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.main.activity.WelcomeActivity;
import com.im.yixun.mine.YinSiActivity;
import com.im.yixun.weight.StartDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher: agreement dialog, privacy page, login screen, saved login.
 */
public class StartTest extends AppTestBase {

    /**
     * Returns the class name of the next started activity, or null when none was started. It
     * consumes that intent from the shadow's queue, so a later call sees the one after it.
     */
    private static String startedClass(WelcomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void agreementThenLoginScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StartDialog && dialog.isShowing());

        // The content click opens the privacy page; the same dialog's confirm is clicked
        // afterwards without fetching a new dialog.
        dialog.findViewById(R.id.content).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(YinSiActivity.class.getName(), privacy.getComponent().getClassName());
        YinSiActivity page = Robolectric.buildActivity(YinSiActivity.class, privacy).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/js/yixun.html", shadowOf(webView).getLastLoadedUrl());

        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(NewLoginActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());

        // accepted once: the next start goes on without asking
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No dialog is clicked on this launch: the saved acceptance alone must route to the login
        // screen.
        assertEquals(NewLoginActivity.class.getName(), startedClass(again));
    }

    @Test
    public void refusingClosesTheApp() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        // Refusing must start nothing, not even the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedLoginOpensTheMainScreen() {
        Preferences.saveUserAccount("yx0000000001");
        Preferences.saveUserToken("token");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The agreement is still asked when a login is saved. Only after confirm does the saved
        // token send the launcher to MainActivity instead of the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }
}
