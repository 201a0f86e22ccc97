/*
 * Drives each login screen against the server with a freshly registered phone and checks success
 * the same way every time. A successful login starts MainActivity and leaves the mobile, number,
 * backend token and IM account saved, as compared in assertLoggedIn. Local validation messages
 * appear at once, so their toasts are read directly, while server answers are awaited.
 */
package com.im.yixun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Password login, SMS-code login (both screens and both tabs of the new login screen), forgot
 * password.
 */
public class LoginTest extends AppTestBase {

    private static final String PASSWORD = "abc12345";

    /**
     * Compares what login saved with the registration response: mobile and number in the shared
     * preferences, a nonempty access token, and the IM account equal to axCode.
     */
    private static void assertLoggedIn(Intent started, JsonObject user) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        JsonObject results = user.getAsJsonObject("results");
        assertEquals(results.get("mobile").getAsString(), sp.getSP("mobile"));
        assertEquals(results.get("txNo").getAsString(), sp.getSP("txNo"));
        assertFalse(sp.getSP("access_token").isEmpty());
        assertEquals(results.get("axCode").getAsString(), Preferences.getUserAccount());
    }

    @Test
    public void passwordLoginChecksInOrderThenLogsIn() throws Exception {
        String phone = newPhone();
        JsonObject user = registerUser(phone, PASSWORD);
        PswLoginActivity activity = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        click(activity, R.id.login_btn);
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.phone_numer_edit, "12345");
        click(activity, R.id.login_btn);
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.password_edit, "short");
        click(activity, R.id.login_btn);
        // The checks run in a fixed order: both fields must be present before any format check,
        // and the phone format comes before the password length, since 12345 with short shows the
        // phone error and a valid phone with short then shows the length error.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.login_btn);
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());

        setText(activity, R.id.password_edit, "wrong1234");
        click(activity, R.id.login_btn);
        // A wrong password passes the local checks, so the server's rejection arrives as a later
        // toast.
        waitForToast("密码错误");

        setText(activity, R.id.password_edit, PASSWORD);
        click(activity, R.id.login_btn);
        assertLoggedIn(waitForStarted(activity), user);
        // The password screen also finishes itself after starting the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeLoginSendsCodeWithCountdownThenLogsIn() throws Exception {
        String phone = newPhone();
        JsonObject user = registerUser(phone, PASSWORD);
        CodeLoginActivity activity = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        setText(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.send_again_btn);
        TextView sendCode = activity.findViewById(R.id.send_again_btn);
        // The send button's text turns into a countdown ending in a lowercase s and stays disabled
        // meanwhile; the code is then read back for this phone.
        waitFor("the countdown", () -> sendCode.getText().toString().endsWith(" s"));
        assertFalse(sendCode.isEnabled());
        setText(activity, R.id.auth_code_edit, smsCode(phone));
        click(activity, R.id.login_btn);
        assertLoggedIn(waitForStarted(activity), user);
    }

    @Test
    public void newLoginScreenLogsInWithEncryptedPasswordAndWithCode() throws Exception {
        String phone = newPhone();
        JsonObject user = registerUser(phone, PASSWORD);
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        setText(activity, R.id.phone_numer_edit, phone);
        EditText password = activity.findViewById(R.id.password_edit);
        password.setText(PASSWORD);
        click(activity, R.id.show_psw);
        // show_psw toggles the input type between visible and hidden password, keeping the text
        // class each time.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(activity, R.id.show_psw);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(activity, R.id.login_btn);
        assertLoggedIn(waitForStarted(activity), user);

        NewLoginActivity codeScreen = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // A second instance switches to the code tab before any input.
        click(codeScreen, R.id.code_type);
        setText(codeScreen, R.id.phone_numer_edit, phone);
        click(codeScreen, R.id.send_code);
        TextView sendCode = codeScreen.findViewById(R.id.send_code);
        waitFor("the countdown", () -> sendCode.getText().toString().endsWith(" s"));
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000, else
        // 000000.
        setText(codeScreen, R.id.auth_code_edit, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        click(codeScreen, R.id.login_btn);
        waitForToast("验证码错误");
        setText(codeScreen, R.id.auth_code_edit, smsCode(phone));
        click(codeScreen, R.id.login_btn);
        assertLoggedIn(waitForStarted(codeScreen), user);
    }

    @Test
    public void forgotPasswordOpensWithThePhone() {
        PswLoginActivity activity = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        setText(activity, R.id.phone_numer_edit, "13900001111");
        click(activity, R.id.forget_psw);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgetPswActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13900001111", intent.getStringExtra("phone"));
        // Building the forgot-password screen from that intent checks it starts with the phone
        // extra without throwing.
        Robolectric.buildActivity(ForgetPswActivity.class, intent).setup();
    }
}
