/*
 * Live search over the friend list and the joined groups. Friends are read once in onCreate.
 * Groups arrive later from queryTeamList and then trigger a search, so text typed before they
 * loaded is matched again. Every text change rebuilds the whole result list, friends first and
 * then groups, and each row carries its own click action. The new list reaches the adapter through
 * setRows.
 */
package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.main.adapter.ContactRowAdapter;
import com.im.yixun.utils.PinYinUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds friends (by alias, name or its pinyin) and groups (by name) as the user types; a friend
 * opens the profile, a group the group chat.
 */
public class GlobalSearchActivity extends UI {

    /**
     * Filled once by the async group query and empty until that succeeds, so early searches find
     * only friends.
     */
    private final List<Team> teams = new ArrayList<>();
    /**
     * Read once in onCreate and not refreshed while this screen is open.
     */
    private List<Friend> friends;
    private ContactRowAdapter adapter;
    private EditText searchEdit;
    private TextView emptyTip;

    public static void start(Context context) {
        Intent intent = new Intent(context, GlobalSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        ((TextView) findViewById(R.id.title)).setText("搜索");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        emptyTip = findViewById(R.id.empty_tip);
        emptyTip.setText("无结果");
        adapter = new ContactRowAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        friends = NIMClient.getService(FriendService.class).getFriends();
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> result, Throwable exception) {
                // If the query fails, groups stay empty and no message is shown.
                if (code == 200) {
                    teams.addAll(result);
                    search();
                }
            }
        });
    }

    /**
     * The caller must trim and lower-case the key first. Text matches when its lower-case form, or
     * the lower-cased result of PinYinUtil.getPinYin for it, contains the key. Null or empty text
     * never matches.
     */
    private static boolean matches(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).contains(key) || PinYinUtil.getPinYin(text).toLowerCase(Locale.ROOT).contains(key);
    }

    private void search() {
        String key = searchEdit.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<ContactRowAdapter.Row> rows = new ArrayList<>();
        // An empty key gives no rows and also hides the empty tip, so a cleared box shows a blank
        // list rather than "无结果".
        if (!key.isEmpty()) {
            for (final Friend f : friends) {
                NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(f.getAccount());
                // The shown name falls back to the account when no name is cached. A friend
                // matches on either the alias or this name. For example, alias "Bob" with key "bo"
                // matches and the row title is "Bob"; a friend without an alias is titled by the
                // name.
                String name = info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : f.getAccount();
                String alias = f.getAlias();
                if (matches(alias, key) || matches(name, key)) {
                    rows.add(new ContactRowAdapter.Row(f.getAccount(), TextUtils.isEmpty(alias) ? name : alias, "好友",
                            () -> UserProfileActivity.start(GlobalSearchActivity.this, f.getAccount())));
                }
            }
            for (final Team t : teams) {
                if (matches(t.getName(), key)) {
                    // Group rows pass null as the first Row field, where friend rows pass the
                    // account. A tap opens the team session by group id.
                    rows.add(new ContactRowAdapter.Row(null, t.getName(), "群组",
                            () -> NimUIKit.startTeamSession(GlobalSearchActivity.this, t.getId())));
                }
            }
        }
        emptyTip.setVisibility(!key.isEmpty() && rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setRows(rows);
    }
}
