/*
 * Drives three wallet dialogs on a bare activity and reads their views back. The pay-password
 * dialog shows the amount and description it was given, fetches the signed-in user's balance when
 * asked to, and hands the typed password to its callback only once the code is complete. The
 * SMS-code dialog follows the same typing-to-callback path, and the title dialog shows the cancel
 * label it was given. Both code dialogs close from their close icon.
 */
package com.im.yixun.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.im.yixun.R;
import com.im.yixun.mine.WalletTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay-password dialog (amount, balance, typed password handed on), the SMS-code dialog and
 * the title dialog's labels.
 */
public class PayDialogsTest extends WalletTestBase {

    @Test
    public void payPasswordDialogShowsAmountAndBalanceAndHandsThePasswordOn() throws Exception {
        signIn();
        // Sets the stub balance for this phone before the dialog exists, so the dialog's own
        // balance request reads 123456; the test expects it shown with two decimals as 1234.56.
        http("GET", "/stub/balance?mobile=" + phone + "&fen=123456", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> typed = new ArrayList<>();
        // The final true asks the dialog to show and load the balance; the second test passes
        // false and the balance row stays hidden.
        InputPayPasswordDialog dialog = new InputPayPasswordDialog(activity, "请输入支付密码", "红包", "1,234.50", true, typed::add);
        dialog.show();
        assertEquals("1,234.50", text(dialog.findViewById(R.id.tvMoney)));
        assertEquals("红包", text(dialog.findViewById(R.id.tvContent)));
        // The balance arrives from a request, so the test polls the UI rather than asserting
        // straight after show().
        waitForUi("the balance", () -> "(剩余￥1234.56)".equals(text(dialog.findViewById(R.id.myBalance))));

        // Five digits are one short of a full code, so the callback must not fire yet.
        typeCode(dialog.findViewById(R.id.passwordInputView), "13579");
        assertTrue(typed.isEmpty());
        // Typing the full six digits fires the callback exactly once with the whole code, and the
        // dialog stays open, so closing it is left to the close icon.
        typeCode(dialog.findViewById(R.id.passwordInputView), "135790");
        assertEquals(List.of("135790"), typed);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payPasswordDialogWithoutBalanceAndSmsCodeDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputPayPasswordDialog pay = new InputPayPasswordDialog(activity, "请输入支付密码", "充值到零钱", "88", false, code -> { });
        pay.show();
        // The amount string is given as "88" and shown as "88.00", so the dialog formats it to two
        // decimals, while "1,234.50" above is shown as given.
        assertEquals("88.00", text(pay.findViewById(R.id.tvMoney)));
        // With the balance flag false the whole balance row is gone, not just empty.
        assertEquals(View.GONE, pay.findViewById(R.id.change_layout).getVisibility());

        List<String> codes = new ArrayList<>();
        InputSmsCodeDialog sms = new InputSmsCodeDialog(activity, "请输入验证码", "零钱充值需进行短信验证", codes::add);
        sms.show();
        assertEquals("零钱充值需进行短信验证", text(sms.findViewById(R.id.tvContent)));
        // The SMS dialog uses the same password input view, so six digits again hand the code on.
        typeCode(sms.findViewById(R.id.passwordInputView), "024680");
        assertEquals(List.of("024680"), codes);
        sms.findViewById(R.id.ivClose).performClick();
        assertFalse(sms.isShowing());
    }

    @Test
    public void titleDialogShowsTheCallersCancelLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The null last argument is accepted, and only the cancel label is checked.
        DefaultTitleDialog dialog = new DefaultTitleDialog(activity, "提示", "稍后再付？", "去付款", "稍后", () -> { }, null);
        dialog.show();
        assertEquals("稍后", text(dialog.findViewById(R.id.cancel)));
    }
}
