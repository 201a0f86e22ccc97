/*
 * Drives the forgotten-pay-password flow against the test server. An account first gets a real
 * name and a pay password through the API. FindPayPswActivity then checks the typed ID number and
 * sends the SMS code. The intent it starts carries that number into FindPayPasswordActivity, which
 * takes the new password twice along with the code.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.im.yixun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Resetting a forgotten pay password: the verified ID number and an SMS code, then the new one twice.
 */
public class FindPayPasswordTest extends WalletTestBase {

    /**
     * Set by signInVerifiedWithPayPassword to the ID number registered as the account's real-name
     * certificate; the screens must accept exactly this value.
     */
    private String id;

    private void signInVerifiedWithPayPassword() throws Exception {
        signIn();
        id = idNumber("19850615", "432");
        Map<String, String> realName = new HashMap<>();
        realName.put("userName", NAME);
        realName.put("certNo", id);
        // Runs before the screens open, because FindPayPswActivity compares the typed number with
        // this real-name record.
        api("POST", "/api/app/account/realName", realName);
        api("POST", "/api/app/account/initPayPassword", Collections.singletonMap("password", "135790"));
    }

    @Test
    public void resetWithTheIdNumberAndTheSmsCode() throws Exception {
        signInVerifiedWithPayPassword();
        FindPayPswActivity find = Robolectric.buildActivity(FindPayPswActivity.class).setup().get();
        // Next stays disabled until an ID number is typed.
        assertFalse(find.findViewById(R.id.next_btn).isEnabled());
        setText(find, R.id.id_numer_edit, id);
        click(find, R.id.next_btn);
        Intent next = waitForStarted(find);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(id, next.getStringExtra("idCardNo"));

        FindPayPasswordActivity reset = Robolectric.buildActivity(FindPayPasswordActivity.class, next).setup().get();
        EditText newPsw = reset.findViewById(R.id.id_mew_psw_edit);
        // 18 is InputType.TYPE_CLASS_NUMBER (2) plus the number-password variation (16), so digits
        // are shown masked; each click on pswShow flips between this and plain digits.
        assertEquals(18, newPsw.getInputType());
        click(reset, R.id.pswShow);
        assertEquals(InputType.TYPE_CLASS_NUMBER, newPsw.getInputType());
        click(reset, R.id.pswShow);
        assertEquals(18, newPsw.getInputType());

        setText(reset, R.id.id_mew_psw_edit, "246802");
        // The confirmation differs by one digit, so the first submit is refused and nothing is
        // saved; the same SMS code is reused for the second submit.
        setText(reset, R.id.id_mew_psw_sure_edit, "246803");
        setText(reset, R.id.id_sms_code_edit, smsCode(phone));
        click(reset, R.id.next_btn);
        waitForToast("两次密码输入不一致，请检查后再试");
        setText(reset, R.id.id_mew_psw_sure_edit, "246802");
        click(reset, R.id.next_btn);
        waitForUiToast("设置成功");
        assertTrue(reset.isFinishing());
        // The server accepts the new password, so the reset reached it and did not stop at the
        // screen.
        assertEquals(0, api("POST", "/api/app/account/payPasswordVerify",
                Collections.singletonMap("password", "246802")).get("errorCode").getAsInt());
    }

    @Test
    public void aMalformedOrOtherIdNumberIsRefused() throws Exception {
        signInVerifiedWithPayPassword();
        FindPayPswActivity find = Robolectric.buildActivity(FindPayPswActivity.class).setup().get();
        // Only the first 17 characters are typed, which fails the format check.
        setText(find, R.id.id_numer_edit, id.substring(0, 17));
        click(find, R.id.next_btn);
        waitForToast("证件号格式不正确");
        // This is well formed, with the same birth date and another sequence part, but it is not
        // the number on record, so it is refused and nothing is started.
        setText(find, R.id.id_numer_edit, idNumber("19850615", "433"));
        click(find, R.id.next_btn);
        waitForToast("证件号与实名信息不符");
        assertNull(shadowOf(find).getNextStartedActivity());
    }
}
