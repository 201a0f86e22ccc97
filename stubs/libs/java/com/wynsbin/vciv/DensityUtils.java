// Stand-in for the library class com.wynsbin.vciv.DensityUtils (dp to pixels), which the app also
// calls for its own layouts.
package com.wynsbin.vciv;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
