/*
 * Shows the settings layout and nothing more; onCreate only inflates activity_set.
 */
package com.im.yixun.mine;

import android.os.Bundle;

import com.im.yixun.R;
import com.netease.nim.uikit.common.activity.UI;

public class SetActivity extends UI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }
}
