// Stand-in for the VerificationCodeInputView library's helper com.wynsbin.vciv.DensityUtils (not
// served by Maven Central): the dp-to-pixel conversion the app calls.
package com.wynsbin.vciv;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
