package com.im.yixun.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Money conversions: the server counts in fen (1/100 yuan), the screens show yuan.
 */
public class AmountUtil {

    /** Fen to yuan with two decimals: 123456 gives "1234.56". */
    public static String changeF2Y(long amount) throws Exception {
        return BigDecimal.valueOf(amount, 2).toPlainString();
    }

    /** Fen (as text, may carry decimals such as "200.0") to yuan with two decimals. */
    public static String changeF2Y(Context context, String amount) {
        return new BigDecimal(amount).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounds to two decimals. */
    public static double formatDouble2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A rate as a percentage, e.g. 0.006 with (1, 2) gives "0.6%". */
    public static String getPercentFormat(double d, int minFraction, int maxFraction) {
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMinimumFractionDigits(minFraction);
        format.setMaximumFractionDigits(maxFraction);
        return format.format(d);
    }
}
