/*
 * Static text checks and money formatting.
 */
package com.velnetor.normallib.base.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Text helpers of the red-packet pages.
 */
public class StringUtil {

    public static boolean isNotEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s != null && s.trim().length() > 0;
    }

    /** An amount in yuan with two decimals ("1" -> "1.00"); empty or unreadable text gives "0.00". */
    public static String formatMoney(String money) {
        try {
            // DecimalFormat rounds half-even, so "2.345" gives "2.34" and "2.355" gives "2.36". A
            // null input fails on trim and also gives "0.00".
            return new DecimalFormat("0.00").format(new BigDecimal(money.trim()));
        } catch (RuntimeException e) {
            return "0.00";
        }
    }
}
