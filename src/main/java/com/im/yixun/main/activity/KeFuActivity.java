/*
 * A pass-through screen: on create it opens the Unicorn service chat titled "在线客服" with a consult
 * source labelled "通讯录", then finishes at once, so it never shows a view of its own.
 */
package com.im.yixun.main.activity;

import android.os.Bundle;

import com.netease.nim.uikit.common.activity.UI;
import com.qiyukf.unicorn.ysfkit.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.ysfkit.unicorn.api.Unicorn;

/**
 * Customer service: opens the customer-service SDK's chat (set up at start with the app's image
 * loader) and closes itself.
 */
public class KeFuActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Unicorn.openServiceActivity(this, "在线客服", new ConsultSource("", "通讯录", null));
        finish();
    }
}
