/*
 * Logs a new user in through the password screen, then opens the notification settings through
 * menu item 12 and taps the three toggles. UserPreferences is checked after each tap. A second
 * screen opened afterwards must show the stored states and act on them.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.config.preference.UserPreferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Notification settings, opened from the main screen's menu after a login: each toggle is
 * stored and shows again when the screen is reopened.
 */
public class NotifySetActivityTest extends AppTestBase {

    private static CheckBox toggle(NotifySetActivity screen, int row) {
        // Every settings row includes the same switch layout, so the switch is looked up inside
        // the given row to get the one that belongs to it.
        return screen.findViewById(row).findViewById(R.id.sb_top_chat);
    }

    /** A tap by the user (the screen ignores changes that are not pressed). */
    private static void tap(CheckBox box) {
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    @Test
    public void togglesAreStoredAndSurviveReopening() throws Exception {
        String phone = newPhone();
        registerUser(phone, "abc12345");
        PswLoginActivity login = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        setText(login, R.id.phone_numer_edit, phone);
        setText(login, R.id.password_edit, "abc12345");
        click(login, R.id.login_btn);
        // Waits until login starts its next screen, so the session exists before the menu is
        // opened.
        waitForStarted(login);

        NotifySetActivity screen = MainMenu.open(12, NotifySetActivity.class);
        // A new user starts with all three toggles on.
        assertTrue(toggle(screen, R.id.notify_all).isChecked());
        assertTrue(toggle(screen, R.id.music).isChecked());
        assertTrue(toggle(screen, R.id.shack).isChecked());

        tap(toggle(screen, R.id.notify_all));
        waitForToast(screen.getString(R.string.user_info_update_success));
        assertFalse(UserPreferences.getNotificationToggle());
        tap(toggle(screen, R.id.music));
        // Turning off the ring leaves vibration on, so the two flags are stored separately in the
        // status config.
        assertFalse(UserPreferences.getStatusConfig().ring);
        assertTrue(UserPreferences.getStatusConfig().vibrate);
        // Clearing the toasts first lets the count below prove that the vibration toggle shows no
        // toast, unlike the all-notifications toggle.
        ShadowToast.reset();
        tap(toggle(screen, R.id.shack));
        assertFalse(UserPreferences.getStatusConfig().vibrate);
        assertEquals(0, ShadowToast.shownToastCount());

        NotifySetActivity reopened = MainMenu.open(12, NotifySetActivity.class);
        assertFalse(toggle(reopened, R.id.notify_all).isChecked());
        assertFalse(toggle(reopened, R.id.music).isChecked());
        assertFalse(toggle(reopened, R.id.shack).isChecked());
        // Tapping the stored-off ring toggle turns ring back on, so the reopened screen starts
        // from the stored values rather than its defaults.
        tap(toggle(reopened, R.id.music));
        assertTrue(UserPreferences.getStatusConfig().ring);
    }
}
