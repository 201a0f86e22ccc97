/*
 * Runs once per process start. It caches the application context and a fresh notification config,
 * starts the IM SDK with any saved login, then the UI kit, the session helpers and the
 * customer-service kit, and registers callbacks that keep ActivityCollectorUtil's list of live
 * activities current. getLoginInfo reads the saved account and token and, when both are present,
 * also stores the account in DemoCache before the SDK starts.
 */
package com.im.yixun;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.im.yixun.config.preference.Preferences;
import com.im.yixun.session.SessionHelper;
import com.im.yixun.ysf.imageloader.GlideImageLoader;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.ysfkit.unicorn.api.Unicorn;
import com.qiyukf.unicorn.ysfkit.unicorn.api.YSFOptions;

/**
 * Starts the IM SDK (signed in again from the saved login), the UI kit and the app caches.
 */
public class YixunApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, so DemoCache already holds the context before any of the later init calls
        // run.
        DemoCache.setContext(this);
        DemoCache.setNotificationConfig(new StatusBarNotificationConfig());
        // getLoginInfo returns null when no complete login is saved, and in that case no login is
        // handed to the SDK.
        NIMClient.init(this, getLoginInfo());
        NimUIKit.init(this);
        SessionHelper.init();
        // Customer service (KeFuActivity); no app key of the service is known here.
        Unicorn.init(this, "", new YSFOptions(), new GlideImageLoader(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each created activity is added here and removed again in onActivityDestroyed, so
                // the collected list holds only activities not yet destroyed.
                ActivityCollectorUtil.addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityCollectorUtil.removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // TextUtils.isEmpty treats null and "" alike, so an account that was saved with an empty
        // token still yields null and leaves DemoCache's account untouched.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(account);
            return new LoginInfo(account, token, null, 0);
        }
        return null;
    }
}
