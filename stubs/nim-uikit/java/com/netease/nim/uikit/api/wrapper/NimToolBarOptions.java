// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.api.wrapper.NimToolBarOptions
// (the kit's default toolbar options).
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;

public class NimToolBarOptions extends ToolBarOptions {
}
