/*
 * Shows the IM blacklist in a ListView. load() refills the account list from FriendService on
 * every onResume and after each successful removal. Because of this, coming back from a profile
 * where someone was blacklisted or released shows the current state. Each row shows the cached
 * name, or the account while the name is unknown. Tapping "移出" removes that account through
 * FriendService; tapping elsewhere on the row opens UserProfileActivity.
 */
package com.im.yixun.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The blacklisted users; "移出" takes one off the list, a row opens the profile.
 */
public class BlackListActivity extends UI {

    /**
     * The adapter's only data. It is cleared and refilled in place, so the adapter always reads
     * this same list object.
     */
    private final List<String> accounts = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyTip;

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        ((TextView) findViewById(R.id.title)).setText("黑名单");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        emptyTip = findViewById(R.id.empty_tip);
        emptyTip.setText("黑名单为空");
        ListView list = findViewById(R.id.list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is reused when given. The click listeners below are set again every
                // time, so a recycled row never acts on the account it showed before.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(BlackListActivity.this).inflate(R.layout.contact_list_item, parent, false);
                final String account = accounts.get(position);
                NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
                // When the name is not cached yet, an async fetch starts and redraws the whole
                // list on success. Until then the row shows the account as its name. Every getView
                // call for a still-unknown account starts another fetch.
                if (info == null) {
                    NimUIKit.getUserInfoProvider().getUserInfoAsync(account, (success, result, code) -> {
                        if (success) {
                            notifyDataSetChanged();
                        }
                    });
                }
                ((TextView) row.findViewById(R.id.name)).setText(info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : account);
                ((TextView) row.findViewById(R.id.desc)).setText(account);
                ((HeadImageView) row.findViewById(R.id.head)).loadBuddyAvatar(account);
                TextView remove = row.findViewById(R.id.action);
                remove.setText("移出");
                remove.setOnClickListener(v -> remove(account));
                row.setOnClickListener(v -> UserProfileActivity.start(BlackListActivity.this, account));
                return row;
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        accounts.clear();
        // getBlackList returns the list directly rather than through a callback, so load can
        // update the tip and the list in the same pass.
        accounts.addAll(NIMClient.getService(FriendService.class).getBlackList());
        emptyTip.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void remove(String account) {
        NIMClient.getService(FriendService.class).removeFromBlackList(account).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // 200 is the SDK's success code, and only then is the list reloaded. A failed
                // removal leaves the row in place and shows the code in a toast.
                if (code == 200) {
                    ToastHelper.showToast(BlackListActivity.this, "移出黑名单成功");
                    load();
                } else {
                    ToastHelper.showToast(BlackListActivity.this, "移出黑名单失败: " + code);
                }
            }
        });
    }
}
