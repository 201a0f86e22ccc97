/*
 * Hosts the pager of MainTab fragments and a popup menu that starts the wallet, shop, settings and
 * other screens by item id. It watches the IM online status from onCreate to onDestroy; on a
 * kick-out it clears the saved login through logout and goes to the password login. On every
 * resume it reads the system-message unread count from the SDK and pushes it to
 * SystemMessageUnreadManager and ReminderManager, which drive the contacts tab badge. It also
 * receives the contact picker's result under REQUEST_CODE_ADVANCED and turns the picked accounts
 * into a new advanced team, fetching their profiles first so the group name can use display names.
 */
package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.adapter.MainTabPagerAdapter;
import com.im.yixun.mine.PayCenterActivity;
import com.im.yixun.mine.PswSetActivity;
import com.im.yixun.shop.OrderActivity;
import com.im.yixun.shop.ShopActivity;
import com.im.yixun.mine.HelpActivity;
import com.im.yixun.mine.NotifySetActivity;
import com.im.yixun.mine.QRCodeActivity;
import com.im.yixun.mine.SafeActivity;
import com.im.yixun.mine.SetActivity;
import com.im.yixun.main.helper.SystemMessageUnreadManager;
import com.im.yixun.main.reminder.ReminderManager;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.CollectActivity;
import com.velnetor.normallib.rp.send.SendRpActivity;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: the tabs of MainTab, and a menu opening the screens nothing else starts.
 */
public class MainActivity extends UI {

    /** Request code of the contact picker that FriendFragment's "create group" opens. */
    public static final int REQUEST_CODE_ADVANCED = 2;

    private ViewPager pager;

    /**
     * Starts the main screen with NEW_TASK and CLEAR_TOP, so any activities stacked above an
     * existing MainActivity are cleared; extras are copied into the intent only when not null.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /** Signed out because the account signed in elsewhere: the login screen with the kick-out notice. */
    private final Observer<StatusCode> onlineStatus = code -> {
        // Only the two kick-out codes act; every other status change, such as a plain disconnect,
        // is ignored here.
        if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT) {
            // Passing true makes logout open the password login itself, so this screen only has to
            // close afterwards.
            logout(this, true);
            finish();
        }
    };

    /**
     * Clears the saved login and signs out of IM; on a kick-out, opens the password login with
     * its notice (other callers open the login screen themselves).
     */
    public static void logout(Context context, boolean kickOut) {
        // Blanking the token sends the next launch to the login screen, because
        // WelcomeActivity.enter needs both the account and the token to be non-empty.
        Preferences.saveUserToken("");
        NIMClient.getService(AuthService.class).logout();
        DemoCache.clear();
        if (kickOut) {
            PswLoginActivity.start(context, true, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_tab_pager);
        MainTabPagerAdapter adapter = new MainTabPagerAdapter(getSupportFragmentManager(), this, pager);
        // The limit is never below 1; with the two tabs of MainTab a limit of 1 keeps both pages
        // alive, and getCacheCount can only raise it.
        pager.setOffscreenPageLimit(Math.max(1, adapter.getCacheCount()));
        pager.setAdapter(adapter);
        findViewById(R.id.main_menu).setOnClickListener(v -> showMenu());
        // Registered with true here and removed with false in onDestroy; the two calls must stay
        // paired or the observer outlives the activity.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatus, true);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatus, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new-friend badge of the contacts tab.
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unread);
        ReminderManager.getInstance().updateContactUnreadNum(unread);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data creates a team; a cancelled pick or an empty
        // list creates nothing.
        if (requestCode == REQUEST_CODE_ADVANCED && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            if (selected != null && !selected.isEmpty()) {
                createAdvancedTeam(selected);
            }
        }
    }

    /**
     * Creates a group of the signed-in user and the picked friends, named after them (their
     * profiles are fetched first), and opens its chat.
     */
    private void createAdvancedTeam(final List<String> members) {
        // The signed-in account goes first, so the group name starts with the creator: creator A
        // picking B and C gives the names of A, B and C joined by "、". createTeam below still
        // receives only the picked members.
        final List<String> accounts = new ArrayList<>();
        accounts.add(NimUIKit.getAccount());
        accounts.addAll(members);
        // This progress dialog is dismissed only in the createTeam callback, so it stays up across
        // both asynchronous steps.
        DialogMaker.showProgressDialog(this, null, "创建中", true, null);
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                // The callback's code and result are not read: the names are always built through
                // TeamHelper with a null team id, so the team is created even when the profile
                // fetch fails.
                List<String> names = new ArrayList<>();
                for (String account : accounts) {
                    names.add(TeamHelper.getTeamMemberDisplayName(null, account));
                }
                createAdvancedTeam(TextUtils.join("、", names), members);
            }
        });
    }

    /**
     * Second step: creates an advanced team with only the Name field set, inviting the picked
     * members; the signed-in account is not in this list.
     */
    private void createAdvancedTeam(String name, List<String> members) {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", members)
                .setCallback(new RequestCallbackWrapper<CreateTeamResult>() {
                    @Override
                    public void onResult(int code, CreateTeamResult result, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        // On 200, the SDK's success code, the result's team is read and its id
                        // opens the group chat; any other code only shows a toast with that code.
                        if (code == 200) {
                            ToastHelper.showToast(MainActivity.this, "创建群成功");
                            NimUIKit.startTeamSession(MainActivity.this, result.getTeam().getId());
                        } else {
                            ToastHelper.showToast(MainActivity.this, "创建群失败: " + code);
                        }
                    }
                });
    }

    /**
     * Every item has order 0, so the items show in the order they are added. The ids are grouped
     * by area (0 logout, 10s settings, 20s wallet, 40s shop, 60 and 70 the rest), and the switch
     * below dispatches on them, so an id changed in one place must be changed in the other.
     */
    private void showMenu() {
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.main_menu));
        menu.getMenu().add(0, 0, 0, "退出登录");
        menu.getMenu().add(0, 20, 0, "钱包");
        menu.getMenu().add(0, 21, 0, "支付密码设置");
        menu.getMenu().add(0, 40, 0, "商城");
        menu.getMenu().add(0, 41, 0, "我的订单");
        menu.getMenu().add(0, 10, 0, "设置");
        menu.getMenu().add(0, 11, 0, "帐号与安全");
        menu.getMenu().add(0, 12, 0, "消息通知");
        menu.getMenu().add(0, 13, 0, "帮助中心");
        menu.getMenu().add(0, 14, 0, "我的二维码");
        menu.getMenu().add(0, 15, 0, "关于亿迅");
        menu.getMenu().add(0, 60, 0, "我的收藏");
        menu.getMenu().add(0, 70, 0, "发出的红包");
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    // Logging out from the menu also clears the SharedPreferencesUtil store and
                    // signs out without the kick-out notice. This branch then opens the login
                    // screen itself, because logout does that only for kick-outs.
                    SharedPreferencesUtil.getInstance(this).clear();
                    logout(this, false);
                    PswLoginActivity.start(this);
                    finish();
                    break;
                case 20:
                    startActivity(new Intent(this, PayCenterActivity.class));
                    break;
                case 21:
                    startActivity(new Intent(this, PswSetActivity.class));
                    break;
                case 40:
                    startActivity(new Intent(this, ShopActivity.class));
                    break;
                case 41:
                    startActivity(new Intent(this, OrderActivity.class));
                    break;
                case 10:
                    startActivity(new Intent(this, SetActivity.class));
                    break;
                case 11:
                    startActivity(new Intent(this, SafeActivity.class));
                    break;
                case 12:
                    startActivity(new Intent(this, NotifySetActivity.class));
                    break;
                case 13:
                    startActivity(new Intent(this, HelpActivity.class));
                    break;
                case 14:
                    startActivity(new Intent(this, QRCodeActivity.class));
                    break;
                case 15:
                    startActivity(new Intent(this, AboutActivity.class));
                    break;
                case 60:
                    startActivity(new Intent(this, CollectActivity.class));
                    break;
                case 70:
                    startActivity(new Intent(this, SendRpActivity.class));
                    break;
            }
            // Returns true for every id, unknown ones included, so each click counts as handled.
            return true;
        });
        menu.show();
    }
}
