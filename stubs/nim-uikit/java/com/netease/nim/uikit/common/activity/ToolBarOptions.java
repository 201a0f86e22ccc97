// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.activity.ToolBarOptions
// (what UI.setToolBar shows): only the members the app uses.
package com.netease.nim.uikit.common.activity;

public class ToolBarOptions {
    /** The title's string resource; 0 for none. */
    public int titleId = 0;
}
