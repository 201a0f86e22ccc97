/*
 * Edits the signed-in user's gender. The current value arrives as a string extra and preselects
 * one of three radio buttons. save sends the chosen GenderEnum value through UserUpdateHelper. The
 * screen closes only when the SDK reports code 200.
 */
package com.im.yixun.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.contact.helper.UserUpdateHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

/**
 * Edits one item of the user's own profile. Key 2 is the gender, its value the gender number.
 */
public class UserProfileEditItemActivity extends UI {

    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";

    public static final int KEY_GENDER = 2;

    private RadioGroup genderGroup;

    public static void startActivity(Context context, int key, String data) {
        Intent intent = new Intent(context, UserProfileEditItemActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_edit_item);
        ((TextView) findViewById(R.id.title)).setText("性别");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        genderGroup = findViewById(R.id.gender_group);
        int gender;
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric string, so a
            // missing or bad extra falls back to UNKNOWN.
            gender = Integer.parseInt(getIntent().getStringExtra(EXTRA_DATA));
        } catch (NumberFormatException e) {
            gender = GenderEnum.UNKNOWN.getValue();
        }
        // Any number other than MALE's or FEMALE's value selects gender_other.
        genderGroup.check(gender == GenderEnum.MALE.getValue() ? R.id.gender_male
                : gender == GenderEnum.FEMALE.getValue() ? R.id.gender_female : R.id.gender_other);
        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    private void save() {
        int checked = genderGroup.getCheckedRadioButtonId();
        // gender_other, or no checked button, saves UNKNOWN. Male and female therefore round-trip
        // unchanged, and every other value is stored as UNKNOWN.
        GenderEnum gender = checked == R.id.gender_male ? GenderEnum.MALE
                : checked == R.id.gender_female ? GenderEnum.FEMALE : GenderEnum.UNKNOWN;
        DialogMaker.showProgressDialog(this, null, "", true, null);
        UserUpdateHelper.update(UserInfoFieldEnum.GENDER, gender.getValue(), new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The dialog closes on both outcomes. On failure the screen stays open with the
                // choice kept, so the user can press save again.
                DialogMaker.dismissProgressDialog();
                if (code == 200) {
                    ToastHelper.showToast(UserProfileEditItemActivity.this, R.string.user_info_update_success);
                    finish();
                } else {
                    ToastHelper.showToast(UserProfileEditItemActivity.this, R.string.user_info_update_failed);
                }
            }
        });
    }
}
