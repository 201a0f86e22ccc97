// Stand-in for com.wynsbin.vciv.DensityUtils of the VerificationCodeInputView library (not served by
// Maven Central): only the members the app calls.
package com.wynsbin.vciv;

import android.content.Context;

public class DensityUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
