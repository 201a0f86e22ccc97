// Stand-in for the IM vendor's UI kit class
// com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter: the type of the chat
// list's adapter as the message view holders receive it (here a plain list adapter).
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.widget.BaseAdapter;

public abstract class BaseMultiItemFetchLoadAdapter extends BaseAdapter {
}
