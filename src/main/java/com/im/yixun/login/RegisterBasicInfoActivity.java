/*
 * Collects a newly registered user's nickname, gender, birthday and avatar and saves them to the
 * NIM user profile. onCreate reads the cached account and loads its profile into the views, and
 * each later onResume reloads it, so the views show any profile change made while another screen
 * was on top. The birthday and avatar are saved as soon as they are picked. The nickname is saved
 * only when the finish button passes its three non-empty checks, and success then opens the main
 * screen. Avatar upload shares the uploadAvatarFuture field, a 30-second timeout task and a
 * cancellable progress dialog, and onUpdateDone clears all three.
 */
package com.im.yixun.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileEditItemActivity;
import com.im.yixun.contact.helper.UserUpdateHelper;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegisterBasicInfoActivity extends UI {

    private HeadImageView user_head;
    private EditText et_name;
    private TextView sex;
    private TextView birthday;
    private TextView finish;

    private String account;
    /**
     * Current gender, passed to the gender editor as its numeric value. It starts as UNKNOWN and
     * only updateUI changes it.
     */
    private GenderEnum genderEnum;


    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private static final int PICK_AVATAR_REQUEST = 14;
    /**
     * Timeout in milliseconds: 30 * 1000 = 30000, or 30 seconds.
     */
    private static final int AVATAR_TIME_OUT = 30 * 1000;

    /**
     * Non-null only while an avatar upload is running. cancelUpload uses it as its guard and
     * onUpdateDone resets it to null.
     */
    AbortableFuture<String> uploadAvatarFuture;


    private NimUserInfo userInfo;

    /**
     * The first onResume follows onCreate, which has already called getUserInfo, so that reload is
     * skipped once.
     */
    private boolean firstIn = true;

    private TimePickerView pvCustomTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_basic_info);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        genderEnum = GenderEnum.UNKNOWN;
        // The account must be set before getUserInfo, which looks the profile up by it.
        account = DemoCache.getAccount();

        initView();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstIn){
            firstIn = false;
        }else {
            getUserInfo();
        }
    }

    private void initView() {
        user_head = findViewById(R.id.user_head);
        et_name = findViewById(R.id.et_name);
        sex = findViewById(R.id.sex);

        RelativeLayout sexView = findViewById(R.id.sex_layout);
        RelativeLayout birthView = findViewById(R.id.birth_layout);
        RelativeLayout headView = findViewById(R.id.head_layout);
        birthday = findViewById(R.id.birthday);
        finish = findViewById(R.id.finish);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks read the visible text in order: name, then gender, then birthday. The
                // first empty one shows its toast and stops. The gender and birthday labels stay
                // empty until updateUI or updateDate fills them.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastHelper.showToast(RegisterBasicInfoActivity.this, "请先填写昵称");
                } else if (TextUtils.isEmpty(sex.getText().toString())) {
                    ToastHelper.showToast(RegisterBasicInfoActivity.this, "请先选择性别");
                } else if (TextUtils.isEmpty(birthday.getText().toString())) {
                    ToastHelper.showToast(RegisterBasicInfoActivity.this, "请先选择生日");
                } else {
                    RequestCallbackWrapper callback = new RequestCallbackWrapper() {
                        @Override
                        public void onResult(int code, Object result, Throwable exception) {
                            DialogMaker.dismissProgressDialog();
                            // Only code 200 moves on to the main screen. Code 408 shows a failure
                            // toast, and any other code does nothing, so the user stays on this
                            // page.
                            if (code == 200) {
                                showKeyboard(false);
                                ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.user_info_update_success);
                                MainActivity.start(RegisterBasicInfoActivity.this, null);
                                finish();
                                finish();
                            } else if (code == 408) {
                                ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.user_info_update_failed);
                            }
                        }
                    };
                    // Only the name is sent here. Gender, birthday and avatar are saved by their
                    // own flows.
                    UserUpdateHelper.update(UserInfoFieldEnum.Name, et_name.getText().toString(), callback);
                }
            }
        });

        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileEditItemActivity.startActivity(RegisterBasicInfoActivity.this, UserProfileEditItemActivity.KEY_GENDER, String.valueOf(genderEnum.getValue()));
            }
        });
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown birthday text is passed so the picker opens on that date.
                String birthday = RegisterBasicInfoActivity.this.birthday.getText().toString();
                upDateBirthDay(birthday);
            }
        });
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePickerLauncher.pickImage(RegisterBasicInfoActivity.this, PICK_AVATAR_REQUEST, R.string.set_head_image, view);
            }
        });

    }

    private void upDateBirthDay(String birthday){
        // A null result, from empty or unparsable text, falls back to 1990 with MONTH 10. Calendar
        // months count from zero, so this is 1 November 1990.
        Date date = TimeUtil.getDateFromFormatString(birthday);
        Calendar instance = Calendar.getInstance();
        if (date != null){
            instance.setTime(date);
        }else {
            instance.set(Calendar.YEAR, 1990);
            instance.set(Calendar.MONTH, 10);
            instance.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Selectable range runs from 1 January 1900 up to the current moment, which is what
        // endDate holds.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, 1900);
        startDate.set(Calendar.MONTH, 0);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        Calendar endDate = Calendar.getInstance();
        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked date is formatted as yyyy-MM-dd, for example 15 March 1995 becomes
                // "1995-03-15", and saved at once.
                updateDate(getTimes(date));
            }
        }).setLayoutRes(R.layout.pickerview_custom_time,
                new CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        TextView tvFinish = v.findViewById(R.id.tv_finish);
                        TextView tvCancel = v.findViewById(R.id.iv_cancel);

                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The finish button returns the date then closes. Cancel only closes.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true)
                .setLineSpacingMultiplier(3.5f)
                .setDividerColor(getResources().getColor(R.color.divider_color))
                .setContentSize(21)
                .setDate(instance)
                .setRangDate(startDate, endDate)
                .build();
        pvCustomTime.show();
    }

    private void updateDate(String birth){
        // The label changes before the server answers, so it keeps the new date even if the update
        // fails.
        birthday.setText(birth);
        RequestCallbackWrapper callback = new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                if (code == 200) {
                    showKeyboard(false);
                    ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.user_info_update_success);
                } else if (code == 408) {
                    ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.user_info_update_failed);
                }
            }
        };
        UserUpdateHelper.update(UserInfoFieldEnum.BIRTHDAY, birth, callback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the avatar request that finished with RESULT_OK are handled. Anything
        // else is ignored.
        if (requestCode == PICK_AVATAR_REQUEST && resultCode == RESULT_OK) {
            onPicked(data);
        }
    }

    private void onPicked(Intent data) {
        if (data == null) {
            return;
        }

        // The picker returns its selection under this key. Only the first image becomes the
        // avatar.
        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");

        if (images != null && !images.isEmpty()) {
            // modify avatar
            final String path = images.get(0).getPath();
            updateAvatar(path);
        }
    }

    private void updateAvatar(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final File file = new File(path);

        // Cancelling the dialog, by back or by a touch outside it, aborts the upload through
        // cancelUpload.
        DialogMaker.showProgressDialog(RegisterBasicInfoActivity.this, null, null, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelUpload(R.string.user_info_update_cancel);
            }
        }).setCanceledOnTouchOutside(true);

        LogUtil.i("RegisterBasicInfoActivity", "start upload avatar, local file path=" + file.getAbsolutePath());

        // 启动一个timer，超时的话，通知用户并且cancel
        new Handler().postDelayed(timeoutTask, AVATAR_TIME_OUT);

        // 构造异步请求任务
        uploadAvatarFuture = NIMClient.getService(NosService.class).upload(file, "image/jpeg");
        // Each upload result goes to onAvatarUploaded with the NOS URL of the stored file.
        uploadAvatarFuture.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                onAvatarUploaded(code, url, exception);
            }
        });
    }

    private void onAvatarUploaded(int code, String url, Throwable exception) {
        // Both code 200 and a non-empty URL are needed before the profile's avatar field is
        // changed to that URL.
        if (code == 200 && !TextUtils.isEmpty(url)) {
            LogUtil.i("RegisterBasicInfoActivity", "upload avatar success, url =" + url);
            // 上传成功，更新自己的userInfo
            UserUpdateHelper.update(UserInfoFieldEnum.AVATAR, url, new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    onAvatarUpdated(code, result, exception);
                }
            });
        } else {
            // On upload failure the dialog still closes and the profile is reloaded, so the old
            // avatar stays shown.
            ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.user_info_update_failed);
            onUpdateDone();
        }
    }

    private void onAvatarUpdated(int code, Void result, Throwable exception) {
        // Either way the upload is done: the dialog closes and the profile is reloaded.
        if (code == 200) {
            ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.head_update_success);
            // 启动刷新用户资料
            onUpdateDone();
        } else {
            ToastHelper.showToast(RegisterBasicInfoActivity.this, R.string.head_update_failed);
            onUpdateDone();
        }
    }

    /**
     * Posted by updateAvatar. When it fires, any upload still running is aborted with a failure
     * message.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelUpload(R.string.user_info_update_failed);
        }
    };

    private void cancelUpload(int resId) {
        // The null guard means a second call, such as the timeout firing after a manual cancel,
        // shows no toast and does nothing.
        if (uploadAvatarFuture != null) {
            uploadAvatarFuture.abort();

            ToastHelper.showToast(this, resId);
            onUpdateDone();
        }
    }

    private void onUpdateDone() {
        // Clearing the future first turns a pending timeout into a no-op. The reload then shows
        // the avatar now stored in the profile.
        uploadAvatarFuture = null;
        DialogMaker.dismissProgressDialog();
        getUserInfo();
    }

    private void getUserInfo(){
        // The provider's cached copy is used when present. Otherwise the profile is fetched
        // asynchronously, and a failure only shows a toast with the error code.
        userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        updateUI(result);
                    } else {
                        ToastHelper.showToast(RegisterBasicInfoActivity.this, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        }else {
            updateUI(userInfo);
        }
    }


    private void updateUI(NimUserInfo userInfo) {
        // The avatar URL is loaded first. When it is empty, the default image is replaced by a
        // drawable chosen by gender: the woman drawable for female, the standard one otherwise.
        user_head.loadAvatar(userInfo.getAvatar());
        if (userInfo.getGenderEnum() != null){
            if (userInfo.getGenderEnum() == GenderEnum.MALE){
                genderEnum = GenderEnum.MALE;
                if (TextUtils.isEmpty(userInfo.getAvatar())){
                    user_head.setImageResource(R.drawable.nim_avatar_default);
                }
                sex.setText("男");
            }else if (userInfo.getGenderEnum() == GenderEnum.FEMALE){
                genderEnum = GenderEnum.FEMALE;
                if (TextUtils.isEmpty(userInfo.getAvatar())){
                    user_head.setImageResource(R.drawable.nim_avatar_default_woman);
                }
                sex.setText("女");
            }else {
                if (TextUtils.isEmpty(userInfo.getAvatar())){
                    user_head.setImageResource(R.drawable.nim_avatar_default);
                }
                sex.setText("其他");
            }
        }else {
            // A null gender resets genderEnum, but the sex label keeps whatever text it had
            // before.
            genderEnum = GenderEnum.UNKNOWN;
        }
        // The birthday label is overwritten only by a non-null profile value, so a date just
        // picked stays if the profile has none.
        if (userInfo.getBirthday() != null){
            birthday.setText(userInfo.getBirthday());
        }
    }

    private String getTimes(Date date) {

        // The pattern matches the yyyy-MM-dd form that updateDate sends to the profile.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

}
