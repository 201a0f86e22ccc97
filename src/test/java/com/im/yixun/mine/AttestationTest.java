/*
 * Drives AttestationActivity through one successful check and through each refusal, then reads the
 * stored preferences. The first test reopens the screen to see that a stored check turns it into a
 * read-only summary with masked values. The second shows the order of the checks: empty name, then
 * empty ID, then an ID not matching the name, then a bad name format.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.im.yixun.R;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The real-name check: name and ID number sent, the flag and values stored, shown masked on return.
 */
public class AttestationTest extends WalletTestBase {

    @Test
    public void passingTheCheckStoresItAndShowsItMasked() throws Exception {
        signIn();
        String id = idNumber("19900101", "123");
        AttestationActivity activity = Robolectric.buildActivity(AttestationActivity.class).setup().get();
        // The name is padded with spaces, yet the stored realName equals NAME, so the screen trims
        // it before sending.
        setText(activity, R.id.name_edit, " " + NAME + " ");
        setText(activity, R.id.id_numer_edit, id);
        click(activity, R.id.login_btn);
        waitForUiToast("认证成功");
        waitFor("the screen to close", activity::isFinishing);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(sp.getBoolean("isRealName"));
        assertEquals(NAME, sp.getSP("realName"));
        assertEquals(id, sp.getSP("idCardNo"));

        AttestationActivity again = Robolectric.buildActivity(AttestationActivity.class).setup().get();
        assertEquals("已完成实名认证", text(again.findViewById(R.id.tv)));
        // On return, all but the last character of the name is masked. The ID keeps its first and
        // 18th characters with 16 stars between, e.g. an 18-character number starting with 1 and
        // ending with X shows as 1****************X.
        assertEquals("**明", text(again.findViewById(R.id.name_edit)));
        assertEquals(id.charAt(0) + "****************" + id.charAt(17), text(again.findViewById(R.id.id_numer_edit)));
        assertFalse(again.findViewById(R.id.name_edit).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void emptyFieldsAndRefusedValuesShowTheirTexts() throws Exception {
        signIn();
        AttestationActivity activity = Robolectric.buildActivity(AttestationActivity.class).setup().get();
        click(activity, R.id.login_btn);
        waitForToast("请先填写您的姓名！");
        setText(activity, R.id.name_edit, NAME);
        click(activity, R.id.login_btn);
        waitForToast("请填写身份证号！");

        String id = idNumber("19900101", "123");
        // The 18th character becomes 1, or 2 if it already was 1, so the number always differs
        // from the valid one in its last character only.
        String wrongCheck = id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1');
        setText(activity, R.id.id_numer_edit, wrongCheck);
        click(activity, R.id.login_btn);
        waitForToast("身份证号码与姓名不匹配");
        setText(activity, R.id.name_edit, "Tom");
        setText(activity, R.id.id_numer_edit, id);
        click(activity, R.id.login_btn);
        waitForToast("姓名格式不正确");
        // After the refusals the screen stays open and isRealName stays false.
        assertFalse(activity.isFinishing());
        assertFalse(SharedPreferencesUtil.getInstance(activity).getBoolean("isRealName"));
    }
}
