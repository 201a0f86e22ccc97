/*
 * Puts an invalid access token in place, opens the orders screen through main menu entry 41 and
 * waits for the dialog asking to log in again.
 */
package com.im.yixun.shop;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.im.yixun.R;
import com.im.yixun.main.activity.MainMenu;
import com.im.yixun.mine.WalletTestBase;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The orders screen (main menu 我的订单) when the login has expired. */
public class OrderActivityTest extends WalletTestBase {

    @Test
    public void anExpiredLoginAsksToLogInAgain() {
        // SharedPreferencesUtil is a different store from the cart's SharePreferenceUtils.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("access_token", "expired");
        MainMenu.open(41, OrderActivity.class);
        // The dialog appears only after the screen's request returns, so it is polled.
        waitForUi("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前帐号登录已失效，是否重新登录？", text(dialog.findViewById(R.id.content)));
    }
}
