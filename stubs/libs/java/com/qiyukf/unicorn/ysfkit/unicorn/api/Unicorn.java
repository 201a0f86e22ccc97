// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): its entry
// com.qiyukf.unicorn.ysfkit.unicorn.api.Unicorn, only the members the app calls, plus getImageLoader()
// (this stand-in's own). There is no service desk here: openServiceActivity opens a plain screen.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.ysfkit.unicorn.ui.ServiceMessageActivity;

public final class Unicorn {

    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;

    private Unicorn() {
    }

    /** Starts the SDK once, from Application.onCreate. */
    public static boolean init(Context context, String key, YSFOptions opts, UnicornImageLoader loader) {
        appKey = key;
        options = opts;
        imageLoader = loader;
        return true;
    }

    /** The loader given to init (null before init). */
    public static UnicornImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Opens the customer-service chat screen with the title. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        intent.putExtra(ServiceMessageActivity.EXTRA_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
