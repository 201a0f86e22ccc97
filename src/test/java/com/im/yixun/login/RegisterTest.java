/*
 * Drives registration against the server: a phone handed in by intent, a password, an SMS code,
 * then the basic-info screen and finally the main screen. The full test sets name, gender,
 * birthday and avatar through their own screens and dialogs, feeding each started intent or
 * activity result back by hand, then reads the user back from the server to check every field. The
 * other two tests stop at the registration step, with the phone already taken or the request
 * failing.
 */
package com.im.yixun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileEditItemActivity;
import com.im.yixun.main.activity.MainActivity;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Registering: phone, password, SMS code, then the basic profile, then the main screen.
 */
public class RegisterTest extends AppTestBase {

    /**
     * Opens registration for the phone, fills the password and requests a code, returning once the
     * button shows its countdown, which here ends in an uppercase S.
     */
    private static RegisterActivity openWithCode(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        setText(activity, R.id.password_edit, "abc12345");
        click(activity, R.id.send_code);
        TextView sendCode = activity.findViewById(R.id.send_code);
        waitFor("the countdown", () -> sendCode.getText().toString().endsWith(" S"));
        return activity;
    }

    @Test
    public void registerThenFillTheProfile() throws Exception {
        String phone = newPhone();
        RegisterActivity register = openWithCode(phone);
        // A code sure to differ from the real one must be rejected before the real code goes
        // through.
        setText(register, R.id.auth_code_edit, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        click(register, R.id.login_btn);
        waitForToast("验证码错误");
        setText(register, R.id.auth_code_edit, smsCode(phone));
        click(register, R.id.login_btn);
        Intent next = waitForStarted(register);
        assertEquals(RegisterBasicInfoActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<RegisterBasicInfoActivity> controller = Robolectric.buildActivity(RegisterBasicInfoActivity.class, next).setup();
        RegisterBasicInfoActivity info = controller.get();
        setText(info, R.id.et_name, "小明");

        click(info, R.id.sex_layout);
        Intent genderIntent = shadowOf(info).getNextStartedActivity();
        UserProfileEditItemActivity gender = Robolectric.buildActivity(UserProfileEditItemActivity.class, genderIntent).setup().get();
        gender.findViewById(R.id.gender_female).performClick();
        click(gender, R.id.save);
        // The edit screen saves and finishes on its own; pausing and resuming the info screen then
        // makes it show the chosen gender.
        waitFor("the gender saved", gender::isFinishing);
        controller.pause().resume();
        waitFor("the gender shown", () -> "女".equals(((TextView) info.findViewById(R.id.sex)).getText().toString()));

        click(info, R.id.birth_layout);
        // Confirming the date dialog without changes takes its default date, which the screen
        // shows as 1990-11-01.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        assertEquals("1990-11-01", ((TextView) info.findViewById(R.id.birthday)).getText().toString());

        // An 8 by 8 PNG in the app's external pictures folder gives the picker an image to choose.
        File pictures = info.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.head_layout);
        Intent pickIntent = shadowOf(info).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickIntent).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(1).performClick(); // the title, then one row per image
        // Delivers the picker's result code and intent to the info screen as the answer to its
        // pick request.
        shadowOf(info).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast(info.getString(R.string.head_update_success));

        click(info, R.id.finish);
        Intent main = waitForStarted(info);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        String account = com.im.yixun.DemoCache.getAccount();
        // Reads the saved user back through the server's user query for the signed-in account; the
        // female choice is stored as gender 2 and the avatar as a file address under the server's
        // base.
        JsonObject user = http("POST", "/im/user/get", Collections.singletonMap("accounts", Collections.singletonList(account)))
                .getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("小明", user.get("name").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("1990-11-01", user.get("birthday").getAsString());
        assertTrue(user.get("avatar").getAsString().startsWith(BASE + "/im/nos/file/"));
    }

    @Test
    public void aTakenPhoneShowsTheServersText() throws Exception {
        String phone = newPhone();
        registerUser(phone, "abc12345");
        RegisterActivity register = openWithCode(phone);
        setText(register, R.id.auth_code_edit, smsCode(phone));
        click(register, R.id.login_btn);
        // A phone that already has an account passes every local step and only the server refuses
        // it.
        waitForToast("该手机号已注册");
    }

    @Test
    public void aRegistrationLostToTheNetworkClosesTheDialogAndSaysSo() throws Exception {
        String phone = newPhone();
        RegisterActivity register = openWithCode(phone);
        setText(register, R.id.auth_code_edit, smsCode(phone));
        // Arms the failure for verifyCodeRegister before the click, so that request fails; the
        // test then expects the network-error toast and the progress dialog closed.
        failCalls("verifyCodeRegister");
        click(register, R.id.login_btn);
        waitForToast(register.getString(R.string.network_error));
        assertFalse(DialogMaker.isShowing());
    }
}
