// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.activity.UI (the base Activity of
// the app's screens): only the members the app calls.
package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class UI extends AppCompatActivity {

    /** Shows the soft keyboard for the focused view, or hides it. */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        if (isShow) {
            if (focus != null) {
                imm.showSoftInput(focus, 0);
            }
        } else {
            View v = focus != null ? focus : getWindow().getDecorView();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** Makes the Toolbar with this id the action bar, titled from the options. */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        Toolbar toolbar = findViewById(toolBarId);
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        setSupportActionBar(toolbar);
    }
}
