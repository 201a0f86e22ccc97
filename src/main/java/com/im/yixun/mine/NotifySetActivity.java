/*
 * Lets the user turn new-message notifications, ringtone and vibration on or off, keeping
 * UserPreferences and the NIM SDK in step. onCreate builds the three rows in initView and then
 * sets each check box from its stored preference. The listeners ignore changes that were not
 * caused by a press, so this setup from code triggers nothing. Ring and vibrate changes are saved
 * at once and pushed to the SDK status bar config. The notify switch first asks MixPushService to
 * enable or disable push, and stores the value only when the request succeeds or fails with code
 * 2.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.config.preference.UserPreferences;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;

public class NotifySetActivity extends UI {

    /**
     * Each box is the sb_top_chat view inside its own row. They are kept as fields so onCreate and
     * setMessageNotify can set them after initView.
     */
    private CheckBox notifySwitch;
    private CheckBox musicSwitch;
    private CheckBox shackSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_set);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        // This must come after initView, which assigns the fields. The isPressed guard in each
        // listener keeps these setChecked calls from firing a request.
        notifySwitch.setChecked(UserPreferences.getNotificationToggle());
        musicSwitch.setChecked(UserPreferences.getRingToggle());
        shackSwitch.setChecked(UserPreferences.getVibrateToggle());
    }

    private void initView(){
        LinearLayout notifyAll = findViewById(R.id.notify_all);
        // Every row reuses the same child ids, so each lookup is scoped to its row container. An
        // activity-wide findViewById would find the first matching view instead.
        notifySwitch = notifyAll.findViewById(R.id.sb_top_chat);
        TextView title = notifyAll.findViewById(R.id.item_title);
        title.setText("新消息通知");
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // isPressed is false when setChecked is called from code, as in onCreate and in
                // the reverts inside setMessageNotify. That stops those calls from looping back
                // into a new request.
                if (!compoundButton.isPressed()) {
                    return;
                }
                // The box already shows the new value while the request runs. Only the callback
                // decides whether it stays.
                setMessageNotify(checked);
            }
        });

        LinearLayout music = findViewById(R.id.music);
        TextView musicTitle = music.findViewById(R.id.item_title);
        musicTitle.setText("铃声");
        musicSwitch = music.findViewById(R.id.sb_top_chat);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                // 同时更新到SDK和SP
                UserPreferences.setRingToggle(checked);
                // Reads the saved config, changes only ring, then saves it and hands it to the
                // SDK, so the other config fields keep their stored values.
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                config.ring = checked;
                UserPreferences.setStatusConfig(config);
                // There is no callback here, so the change counts as applied as soon as this call
                // returns.
                NIMClient.updateStatusBarNotificationConfig(config);
            }
        });

        LinearLayout shack = findViewById(R.id.shack);
        TextView shackTitle = shack.findViewById(R.id.item_title);
        shackTitle.setText("震动");
        shackSwitch = shack.findViewById(R.id.sb_top_chat);
        shackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                // 同时更新到SDK和SP
                UserPreferences.setVibrateToggle(checked);
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                // Same sequence as the ring handler, but for the vibrate field.
                config.vibrate = checked;
                UserPreferences.setStatusConfig(config);
                NIMClient.updateStatusBarNotificationConfig(config);
            }
        });
    }

    /**
     * 开启/关闭消息推送提醒
     */
    private void setMessageNotify(final boolean toggle) {
        // enable(toggle) answers later through this callback. toggle is final so the anonymous
        // callback can read it.
        NIMClient.getService(MixPushService.class).enable(toggle).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Success both confirms with a toast and stores the new value.
                ToastHelper.showToast(NotifySetActivity.this,R.string.user_info_update_success);
                setToggleNotification(toggle);
            }
            @Override
            public void onFailed(int code) {
                // Code 2 applies the toggle like a success, but without the toast. Code 416 shows
                // the too-frequent message. Any other code leaves the preference as it was and
                // shows the failure message. Both put the box back as the preference stands.
                if (code == 2) {
                    setToggleNotification(toggle);
                } else if (code == 416) {
                    ToastHelper.showToast(NotifySetActivity.this, R.string.operation_too_frequent);
                    notifySwitch.setChecked(!toggle);
                } else {
                    ToastHelper.showToast(NotifySetActivity.this, R.string.user_info_update_failed);
                    notifySwitch.setChecked(!toggle);
                }
            }
            @Override
            public void onException(Throwable exception) {
                // An exception is handled like an unknown failure code: a failure toast, the box
                // reverted, and the preference unchanged.
                ToastHelper.showToast(NotifySetActivity.this, R.string.user_info_update_failed);
                notifySwitch.setChecked(!toggle);
            }
        });
    }

    /**
     * Stores the preference first and then tells the SDK. An exception from either call is only
     * printed, so the box keeps the new value.
     */
    private void setToggleNotification(boolean toggle) {
        try {
            setNotificationToggle(toggle);
            NIMClient.toggleNotification(toggle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single place where the notify switch writes its preference.
     */
    private void setNotificationToggle(boolean on) {
        UserPreferences.setNotificationToggle(on);
    }
}
