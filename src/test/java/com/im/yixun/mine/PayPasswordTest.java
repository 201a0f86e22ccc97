/*
 * Sets a pay password in PayPasswordSetActivity, verifies it in VerifyPayPasswordActivity, then
 * changes it in the PayPasswordSetActivity that verification starts. The server is queried
 * directly to confirm which password it now accepts. The second test covers refusals: verifying
 * with no password set, a wrong current password, and a first-time setup when one already exists.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Setting the pay password, then changing it after the current one is verified.
 */
public class PayPasswordTest extends WalletTestBase {

    private boolean serverAccepts(String password) throws Exception {
        // errorCode 0 is the only answer taken as acceptance; any other code counts as a refusal.
        return api("POST", "/api/app/account/payPasswordVerify", Collections.singletonMap("password", password))
                .get("errorCode").getAsInt() == 0;
    }

    @Test
    public void setThenChangeThePayPassword() throws Exception {
        signIn();
        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class).setup().get();
        // Six digits fill the code box, which submits without a button.
        typeCode(set.findViewById(R.id.passwordInputView), "135790");
        waitForToast("设置成功");
        assertTrue(set.isFinishing());
        assertTrue(SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("isSetPayPsw"));
        // The password is recorded in two places: the local isSetPayPsw flag and the server's
        // account index.
        assertTrue(api("GET", "/api/app/account/accountIndex", null).getAsJsonObject("results").get("setPayPassword").getAsBoolean());

        VerifyPayPasswordActivity verify = Robolectric.buildActivity(VerifyPayPasswordActivity.class).setup().get();
        assertEquals("请输入支付密码，以验证身份", text(verify.findViewById(R.id.tvTip)));
        typeCode(verify.findViewById(R.id.passwordInputView), "135790");
        Intent next = waitForStarted(verify);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        assertEquals(PayPasswordSetActivity.class.getName(), next.getComponent().getClassName());

        // Built from verification's intent, the same screen changes the password instead of
        // setting a first one, and shows a different toast.
        PayPasswordSetActivity change = Robolectric.buildActivity(PayPasswordSetActivity.class, next).setup().get();
        typeCode(change.findViewById(R.id.passwordInputView), "246802");
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertTrue(serverAccepts("246802"));
        // After the change the old password is refused, so it was replaced rather than added.
        assertFalse(serverAccepts("135790"));
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersTextAndClearsTheBox() throws Exception {
        signIn();
        VerifyPayPasswordActivity verify = Robolectric.buildActivity(VerifyPayPasswordActivity.class).setup().get();
        typeCode(verify.findViewById(R.id.passwordInputView), "111111");
        waitForToast("请先设置支付密码");

        api("POST", "/api/app/account/initPayPassword", Collections.singletonMap("password", "135790"));
        typeCode(verify.findViewById(R.id.passwordInputView), "111111");
        waitForToast("支付密码错误");
        // After the server refuses, the box is emptied (its first cell reads "") and the screen
        // stays open for another try.
        assertEquals("", text(((ViewGroup) verify.findViewById(R.id.passwordInputView)).getChildAt(0)));
        assertFalse(verify.isFinishing());

        // Built with no intent, the set screen tries a first-time setup, which the server refuses
        // because a password exists; the screen stays open.
        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class).setup().get();
        typeCode(set.findViewById(R.id.passwordInputView), "222222");
        waitForToast("支付密码已设置");
        assertFalse(set.isFinishing());
    }
}
