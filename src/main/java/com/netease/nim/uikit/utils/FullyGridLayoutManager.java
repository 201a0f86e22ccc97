/*
 * Overrides two GridLayoutManager hooks; the constructor only passes the span count, orientation
 * and reverse flag through.
 */
package com.netease.nim.uikit.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that measures to the full height of its rows (auto-measure), so it can sit in a scrolling
 * form without a scroll of its own.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        // With vertical scrolling off, vertical drags inside the grid are left to the enclosing
        // scroll container.
        return false;
    }
}
