package com.im.yixun.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.adapter.MainTabPagerAdapter;
import com.im.yixun.mine.PayCenterActivity;
import com.im.yixun.mine.PswSetActivity;
import com.im.yixun.shop.ShopActivity;
import com.im.yixun.mine.HelpActivity;
import com.im.yixun.mine.NotifySetActivity;
import com.im.yixun.mine.QRCodeActivity;
import com.im.yixun.mine.SafeActivity;
import com.im.yixun.mine.SetActivity;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * The main screen: the tabs of MainTab, and a menu opening the screens nothing else starts.
 */
public class MainActivity extends UI {

    private ViewPager pager;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Clears the saved login, signs out of IM and opens the password login, which shows the
     * kick-out notice when kickOut is true.
     */
    public static void logout(Context context, boolean kickOut) {
        Preferences.saveUserToken("");
        NIMClient.getService(AuthService.class).logout();
        DemoCache.clear();
        PswLoginActivity.start(context, kickOut, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_tab_pager);
        MainTabPagerAdapter adapter = new MainTabPagerAdapter(getSupportFragmentManager(), this, pager);
        pager.setOffscreenPageLimit(Math.max(1, adapter.getCacheCount()));
        pager.setAdapter(adapter);
        findViewById(R.id.main_menu).setOnClickListener(v -> showMenu());
    }

    private void showMenu() {
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.main_menu));
        menu.getMenu().add(0, 0, 0, "退出登录");
        menu.getMenu().add(0, 20, 0, "钱包");
        menu.getMenu().add(0, 21, 0, "支付密码设置");
        menu.getMenu().add(0, 40, 0, "商城");
        menu.getMenu().add(0, 10, 0, "设置");
        menu.getMenu().add(0, 11, 0, "帐号与安全");
        menu.getMenu().add(0, 12, 0, "消息通知");
        menu.getMenu().add(0, 13, 0, "帮助中心");
        menu.getMenu().add(0, 14, 0, "我的二维码");
        menu.getMenu().add(0, 15, 0, "关于亿迅");
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    SharedPreferencesUtil.getInstance(this).clear();
                    logout(this, false);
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
            }
            return true;
        });
        menu.show();
    }
}
