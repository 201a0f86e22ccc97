/*
 * Covers the wallet overview and the wallet screen against the test server. The balance is set in
 * fen through a stub endpoint, and each screen is built from the intent the previous one started.
 * A pause and resume makes a screen load again. The local isSetPayPsw flag is cleared before each
 * check, so only the screen's server reply can set it back to true. Row taps are checked by the
 * class of the next started activity.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

/**
 * The wallet overview (PayCenterActivity, from the main menu) and the wallet (WalletActivity).
 */
public class WalletTest extends WalletTestBase {

    /**
     * The stub sets this user's balance in fen, so 123456 shows as ￥1234.56 on the overview. It
     * needs signIn first for phone.
     */
    private void setBalance(long fen) throws Exception {
        http("GET", "/stub/balance?mobile=" + phone + "&fen=" + fen, null);
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so consecutive calls see
     * consecutive taps.
     */
    private static String next(Activity activity, int rowId) {
        click(activity, rowId);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void overviewShowsTheBalanceStoresTheFlagAndOpensItsRows() throws Exception {
        signIn();
        setBalance(123456);
        api("POST", "/api/app/account/initPayPassword", Collections.singletonMap("password", "135790"));
        // The server now has a pay password but the stored flag says none, so the later assertTrue
        // proves the overview's reply wrote it.
        prefs().putBoolean("isSetPayPsw", false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(20));
        // Robolectric records the start but does not create the activity, so it is built from the
        // started intent.
        ActivityController<PayCenterActivity> controller =
                Robolectric.buildActivity(PayCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PayCenterActivity center = controller.get();
        TextView myChange = center.findViewById(R.id.myChange);
        waitFor("the balance", () -> "￥1234.56".equals(text(myChange)));
        assertTrue(prefs().getBoolean("isSetPayPsw"));

        setBalance(5);
        // Pausing and resuming makes the overview fetch the balance again, now 5 fen, shown as
        // ￥0.05.
        controller.pause().resume();
        waitFor("the new balance", () -> "￥0.05".equals(text(myChange)));

        assertEquals(PayManageActivity.class.getName(), next(center, R.id.btn_more));
        assertEquals(WalletActivity.class.getName(), next(center, R.id.change_layout));
        assertEquals(BankCardsActivity.class.getName(), next(center, R.id.bank_layout));
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() {
        // No user is signed in here, and the stored token is one the server does not accept.
        prefs().putSP("access_token", "expired");
        Robolectric.buildActivity(PayCenterActivity.class).setup();
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前帐号登录已失效，是否重新登录？", text(dialog.findViewById(R.id.content)));
    }

    @Test
    public void walletSendsRechargeAndWithdrawToSetUpUntilAPasswordIsSet() throws Exception {
        signIn();
        setBalance(100000);
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = controller.get();
        // The wallet shows 100000 fen as 1000.00, without the currency sign the overview uses.
        waitFor("the balance", () -> "1000.00".equals(text(wallet.findViewById(R.id.myblance))));
        // With no pay password set yet, both recharge and withdraw lead to the password set-up
        // screen.
        assertEquals(PayPasswordSetActivity.class.getName(), next(wallet, R.id.chongzhi));
        assertEquals(PayPasswordSetActivity.class.getName(), next(wallet, R.id.quxian));
        assertEquals(BillActivity.class.getName(), next(wallet, R.id.zhangdan_rl));

        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class).setup().get();
        typeCode(set.findViewById(R.id.passwordInputView), "135790");
        waitForToast("设置成功");
        // Clearing the flag again leaves the resumed wallet's reply as the only thing that can set
        // it; after that, the taps reach the real screens.
        prefs().putBoolean("isSetPayPsw", false);
        controller.pause().resume();
        waitFor("the flag", () -> prefs().getBoolean("isSetPayPsw"));
        assertEquals(RechargeActivity.class.getName(), next(wallet, R.id.chongzhi));
        assertEquals(WithdrawalActivity.class.getName(), next(wallet, R.id.quxian));
    }
}
