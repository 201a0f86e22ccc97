/*
 * Profile page for the account passed in the EXTRA_ACCOUNT extra. onCreate draws the cached user
 * info at once and then asks for it again asynchronously. updateUI redraws the name, the alias and
 * which controls are visible, and it runs again after each successful add or alias change. Friend
 * and blacklist state are read from FriendService every time updateUI runs, not kept in fields.
 * The blacklist check box is changed by the click itself and set back if the SDK call fails.
 */
package com.im.yixun.contact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.im.yixun.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile: avatar, name and account. For a friend: chat, alias and the blacklist toggle;
 * for anyone else: add as a friend. The signed-in user's own profile offers neither.
 */
public class UserProfileActivity extends UI {

    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    private String account;
    private HeadImageView head;
    private TextView name;
    private TextView nick;
    private CheckBox blackToggle;
    /**
     * Holds the cached or fetched info. It may be null until the async fetch succeeds; until then
     * updateUI shows the bare account as the name.
     */
    private NimUserInfo userInfo;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The account extra must be non-null, because updateUI calls account.equals on it.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        ((TextView) findViewById(R.id.title)).setText("详细资料");
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        nick = findViewById(R.id.nick);
        blackToggle = findViewById(R.id.black_toggle);
        ((TextView) findViewById(R.id.desc)).setText("亿迅账号：" + account);
        findViewById(R.id.btn_chat).setOnClickListener(v -> NimUIKit.startP2PSession(this, account));
        findViewById(R.id.btn_add).setOnClickListener(v -> addFriend());
        findViewById(R.id.alias_layout).setOnClickListener(v -> editAlias());
        blackToggle.setOnClickListener(v -> toggleBlack(blackToggle.isChecked()));
        head.loadBuddyAvatar(account);
        // The cached info lets the first updateUI below show a name right away. The async fetch
        // then replaces it and redraws.
        userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        NimUIKit.getUserInfoProvider().getUserInfoAsync(account, (success, result, code) -> {
            if (success) {
                userInfo = result;
                updateUI();
            } else {
                ToastHelper.showToast(this, "getUserInfoFromRemote failed:" + code);
            }
        });
        // Runs before the async result arrives, so the page is first drawn from cache and then
        // drawn again from the callback.
        updateUI();
    }

    /** Name (alias first), and the parts for a friend or for a stranger. */
    private void updateUI() {
        String nickname = userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : account;
        // For the signed-in user's own account no friend lookup is made, so friend is null. With
        // self true, the friend section, chat and add controls all stay hidden.
        boolean self = account.equals(NimUIKit.getAccount());
        Friend friend = self ? null : NIMClient.getService(FriendService.class).getFriendByAccount(account);
        String alias = friend != null ? friend.getAlias() : "";
        // An alias of "☆" counts as no alias. For example, alias "Ann" with name "Annie" shows
        // "Ann" as the name and "昵称：Annie" below it. An alias of "☆" or "" shows "Annie" as the
        // name and hides the nickname line.
        if (!TextUtils.isEmpty(alias) && !"☆".equals(alias)) {
            name.setText(alias);
            nick.setText("昵称：" + nickname);
            nick.setVisibility(View.VISIBLE);
        } else {
            name.setText(nickname);
            nick.setVisibility(View.GONE);
        }
        findViewById(R.id.friend_layout).setVisibility(friend != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_chat).setVisibility(friend != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_add).setVisibility(friend == null && !self ? View.VISIBLE : View.GONE);
        if (friend != null) {
            // The blacklist state is read only for friends; for anyone else the box is left as it
            // was.
            blackToggle.setChecked(NIMClient.getService(FriendService.class).isInBlackList(account));
        }
    }

    private void addFriend() {
        // Sends the request with VerifyType.DIRECT_ADD and an empty message. On code 200 updateUI
        // reads FriendService again to redraw the page.
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.DIRECT_ADD, ""))
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code == 200) {
                            ToastHelper.showToast(UserProfileActivity.this, "添加好友成功");
                            updateUI();
                        } else {
                            ToastHelper.showToast(UserProfileActivity.this, "添加好友失败: " + code);
                        }
                    }
                });
    }

    private void editAlias() {
        final EditText input = new EditText(this);
        // The dialog opens with the current alias. Saving sends the trimmed text as the ALIAS
        // field, so an emptied box sends an empty alias, which updateUI then treats as none.
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        input.setText(friend != null ? friend.getAlias() : "");
        new AlertDialog.Builder(this)
                .setTitle("设置备注")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    Map<FriendFieldEnum, Object> fields = new HashMap<>();
                    fields.put(FriendFieldEnum.ALIAS, input.getText().toString().trim());
                    NIMClient.getService(FriendService.class).updateFriendFields(account, fields)
                            .setCallback(new RequestCallbackWrapper<Void>() {
                                @Override
                                public void onResult(int code, Void result, Throwable exception) {
                                    if (code == 200) {
                                        ToastHelper.showToast(UserProfileActivity.this, "备注已保存");
                                        updateUI();
                                    } else {
                                        ToastHelper.showToast(UserProfileActivity.this, "设置备注失败: " + code);
                                    }
                                }
                            });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * add is the box's state after the click. On success the box already matches the server. On
     * failure it is set back to !add. For example, clicking an unchecked box gives add = true and
     * calls addToBlackList; any code other than 200 unchecks the box again and shows the code.
     */
    private void toggleBlack(final boolean add) {
        FriendService service = NIMClient.getService(FriendService.class);
        (add ? service.addToBlackList(account) : service.removeFromBlackList(account))
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code == 200) {
                            ToastHelper.showToast(UserProfileActivity.this, add ? "已加入黑名单" : "已移出黑名单");
                        } else {
                            blackToggle.setChecked(!add);
                            ToastHelper.showToast(UserProfileActivity.this, "操作失败: " + code);
                        }
                    }
                });
    }
}
