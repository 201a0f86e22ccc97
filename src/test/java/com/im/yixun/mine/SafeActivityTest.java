/*
 * Covers the security settings screen reached through menu item 11, and account removal from it.
 * logIn types the shared password into a fresh login screen and clicks, leaving the caller to wait
 * for the outcome. openRemoval goes from the removal row to LogoutActivity, opens its confirm
 * dialog and confirms. It returns the removal screen so the caller can check what followed. One
 * test removes a real account; the other uses a token the server does not know.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.BlackListActivity;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainMenu;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Security settings, opened from the main screen's menu, and account removal through it: the
 * removed account can no longer log in.
 */
public class SafeActivityTest extends AppTestBase {

    /**
     * Both registration and login use this constant, so the same password is always used for each.
     */
    private static final String PASSWORD = "abc12345";

    private static PswLoginActivity logIn(String phone) {
        PswLoginActivity login = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        setText(login, R.id.phone_numer_edit, phone);
        setText(login, R.id.password_edit, PASSWORD);
        click(login, R.id.login_btn);
        return login;
    }

    private static LogoutActivity openRemoval() {
        SafeActivity safe = MainMenu.open(11, SafeActivity.class);
        click(safe, R.id.zhuxiao);
        Intent intent = shadowOf(safe).getNextStartedActivity();
        // The removal row only starts LogoutActivity; nothing is removed until the dialog is
        // confirmed.
        assertEquals(LogoutActivity.class.getName(), intent.getComponent().getClassName());
        LogoutActivity removal = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        click(removal, R.id.logout_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("注销帐号", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertTrue(confirm.findViewById(R.id.confirm).performClick());
        return removal;
    }

    @Test
    public void rowsCarryTheirTitlesWithoutDividers() {
        SafeActivity safe = MainMenu.open(11, SafeActivity.class);
        // rows and titles pair by index, so they must keep the same length and order.
        int[] rows = {R.id.allow_add_me, R.id.need_renzheng, R.id.allow_phone_search, R.id.allow_account_search,
                R.id.change_psw, R.id.change_phone, R.id.black_list_view_a, R.id.zhuxiao};
        String[] titles = {"允许他人加我为好友", "需要好友认证", "允许通过手机号搜索我", "允许通过亿迅号搜索我",
                "修改密码", "修改手机号", "黑名单", "注销帐号"};
        for (int i = 0; i < rows.length; i++) {
            View row = safe.findViewById(rows[i]);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            // Each row's own divider is checked inside that row and must be hidden.
            assertEquals(View.GONE, row.findViewById(R.id.divider).getVisibility());
        }
        click(safe, R.id.black_list_view_a);
        assertEquals(BlackListActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheAccountLogsOutAndTheAccountCanNoLongerLogIn() throws Exception {
        String phone = newPhone();
        registerUser(phone, PASSWORD);
        PswLoginActivity login = logIn(phone);
        // Login must have started its next screen before the menu is used, so the removal runs
        // signed in.
        waitForStarted(login);

        LogoutActivity removal = openRemoval();
        // The removal returns the user to the password login screen and finishes itself.
        Intent started = waitForStarted(removal);
        assertEquals(PswLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(removal.isFinishing());
        // Both token stores are emptied, so no later call can reuse the removed session.
        assertEquals("", Preferences.getUserToken());
        assertEquals("", SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getSP("access_token"));

        logIn(phone);
        // The removed phone number now counts as unregistered.
        waitForToast("该手机号未注册");
    }

    @Test
    public void aRefusedRemovalShowsTheServersText() {
        // With a token the server does not know, it refuses the removal; the screen shows the
        // server's text and starts nothing.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("access_token", "no-such-token");
        LogoutActivity removal = openRemoval();
        waitForToast("登录失效");
        assertNull(shadowOf(removal).getNextStartedActivity());
    }
}
