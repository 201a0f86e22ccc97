/*
 * Converts dp to pixels, rounding to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5
 * gives 28.
 */
package com.netease.nim.uikit.utils;

import android.content.Context;

/** Converts density-independent pixels to pixels for the screen's density. */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
