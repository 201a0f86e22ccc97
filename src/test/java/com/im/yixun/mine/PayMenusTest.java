/*
 * Checks where the pay-password rows lead. PswSetActivity is reached through item 21 of the main
 * screen's popup menu and routes by whether the signed-in account has a pay password.
 * PayManageActivity routes by the isRealName and isSetPayPsw flags, which are written straight
 * into shared preferences with no sign-in. The next helper clicks a row and returns the class name
 * of the activity it started.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay-password menus (PswSetActivity from the main menu, PayManageActivity) route by the flags.
 */
public class PayMenusTest extends WalletTestBase {

    private static String next(Activity activity, int rowId) {
        click(activity, rowId);
        // Throws a NullPointerException when the click started nothing, so a row that only shows a
        // toast is checked with click instead.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static PswSetActivity openFromTheMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_menu);
        // The latest popup is taken from the shadow and its listener is called directly with the
        // item, which is what a tap on that item does.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(21);
        // Item 21 is looked up by id and its title checked, so a renumbered menu fails here
        // instead of opening another screen.
        assertEquals("支付密码设置", item.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        return Robolectric.buildActivity(PswSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pswSetRoutesToSetUpUntilAPasswordIsSetThenToVerifyAndReset() throws Exception {
        signIn();
        PswSetActivity menu = openFromTheMainMenu();
        assertEquals(PayPasswordSetActivity.class.getName(), next(menu, R.id.set_pay_password));
        // With no password set, the forget row only shows a toast and starts nothing.
        click(menu, R.id.forget_pay_password);
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());

        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class).setup().get();
        typeCode(set.findViewById(R.id.passwordInputView), "135790");
        waitForToast("设置成功");

        // A new PswSetActivity is opened through the menu again, after the password set just
        // above.
        PswSetActivity again = openFromTheMainMenu();
        assertEquals(getString(R.string.pay_center), again.getSupportActionBar().getTitle().toString());
        assertEquals(VerifyPayPasswordActivity.class.getName(), next(again, R.id.set_pay_password));
        assertEquals(FindPayPswActivity.class.getName(), next(again, R.id.forget_pay_password));
    }

    @Test
    public void payManageShowsTheRealNameStateAndRoutesByTheFlags() {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // Both flags false: the account is not verified and has no pay password yet.
        sp.putBoolean("isRealName", false);
        sp.putBoolean("isSetPayPsw", false);
        PayManageActivity manage = Robolectric.buildActivity(PayManageActivity.class).setup().get();
        assertEquals("未认证", text(manage.findViewById(R.id.realname)));
        assertEquals(AttestationActivity.class.getName(), next(manage, R.id.renzheng_rl));
        assertEquals(PayPasswordSetActivity.class.getName(), next(manage, R.id.set_pay_password));
        click(manage, R.id.forget_pay_password);
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());

        sp.putBoolean("isRealName", true);
        sp.putBoolean("isSetPayPsw", true);
        // A fresh screen is built after the flags change; now the set row goes to verification
        // first.
        manage = Robolectric.buildActivity(PayManageActivity.class).setup().get();
        assertEquals("已认证", text(manage.findViewById(R.id.realname)));
        assertEquals(VerifyPayPasswordActivity.class.getName(), next(manage, R.id.set_pay_password));
        assertEquals(FindPayPswActivity.class.getName(), next(manage, R.id.forget_pay_password));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
