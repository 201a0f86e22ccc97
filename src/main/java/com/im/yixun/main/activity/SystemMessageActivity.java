/*
 * Shows the new-friend notices. It loads up to LOAD_COUNT system messages from offset 0 and keeps
 * only the AddFriend ones as ContactRowAdapter rows. At the same time it resets the unread count
 * in the SDK, in SystemMessageUnreadManager and in ReminderManager, which clears the contacts
 * badge. Rows first show a cached name or the raw account; fetchSenders then fetches the missing
 * profiles and redraws the list when they arrive.
 */
package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.main.adapter.ContactRowAdapter;
import com.im.yixun.main.helper.SystemMessageUnreadManager;
import com.im.yixun.main.reminder.ReminderManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * "新的朋友": the new-friend notices, newest first; opening it marks them read (the badge goes).
 * A row opens the sender's profile.
 */
public class SystemMessageActivity extends UI {

    /**
     * Only the first 100 system messages are queried; older notices never appear in the list.
     */
    private static final int LOAD_COUNT = 100;

    private ContactRowAdapter adapter;
    private TextView emptyTip;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        ((TextView) findViewById(R.id.title)).setText("新的朋友");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        emptyTip = findViewById(R.id.empty_tip);
        emptyTip.setText("暂无新的朋友");
        adapter = new ContactRowAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // The query is asynchronous, so the unread reset below runs immediately, before the list
        // arrives.
        NIMClient.getService(SystemMessageService.class).querySystemMessages(0, LOAD_COUNT)
                .setCallback(new RequestCallbackWrapper<List<SystemMessage>>() {
                    @Override
                    public void onResult(int code, List<SystemMessage> messages, Throwable exception) {
                        // On failure nothing is shown and no senders are fetched; only the toast
                        // with the error code appears.
                        if (code != 200) {
                            ToastHelper.showToast(SystemMessageActivity.this, "获取消息失败: " + code);
                            return;
                        }
                        show(messages);
                        // Runs after show, so the rows appear at once with fallback names and are
                        // redrawn later with the fetched ones.
                        fetchSenders(messages);
                    }
                });
        // All three counts are reset together: MainActivity.onResume rereads the SDK count, so
        // resetting only the local copies would bring the badge back.
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(0);
        ReminderManager.getInstance().updateContactUnreadNum(0);
    }

    /** Senders whose names are not cached yet are fetched, then the list shows them by name. */
    private void fetchSenders(final List<SystemMessage> messages) {
        // A set, so a sender with several notices is fetched only once. Every message type is
        // checked here, not only AddFriend.
        Set<String> missing = new HashSet<>();
        for (SystemMessage m : messages) {
            if (NimUIKit.getUserInfoProvider().getUserInfo(m.getFromAccount()) == null) {
                missing.add(m.getFromAccount());
            }
        }
        // When every sender is already known, no fetch and no second redraw happen.
        if (missing.isEmpty()) {
            return;
        }
        NIMClient.getService(UserService.class).fetchUserInfo(new ArrayList<>(missing))
                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        if (code == 200) {
                            // Redraws from the same message list, with show reading the names from
                            // the user-info provider again; on failure the rows keep their
                            // account-id fallbacks.
                            show(messages);
                        }
                    }
                });
    }

    private void show(List<SystemMessage> messages) {
        // Each row's second line is "已添加你为好友", two spaces, then the message time in the form
        // yyyy-MM-dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        List<ContactRowAdapter.Row> rows = new ArrayList<>();
        for (final SystemMessage m : messages) {
            if (m.getType() != SystemMessageType.AddFriend) {
                continue;
            }
            NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(m.getFromAccount());
            // A missing profile or an empty name falls back to the sender's account id.
            String from = info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : m.getFromAccount();
            rows.add(new ContactRowAdapter.Row(m.getFromAccount(), from, "已添加你为好友  " + format.format(new Date(m.getTime())),
                    () -> UserProfileActivity.start(SystemMessageActivity.this, m.getFromAccount())));
        }
        // The empty tip shows when no AddFriend notice is present, even if other kinds of system
        // message were loaded.
        emptyTip.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setRows(rows);
    }
}
