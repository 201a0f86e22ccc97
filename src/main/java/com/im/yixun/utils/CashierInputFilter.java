package com.im.yixun.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Amount input: digits and one point, at most two decimals, no leading zeros, at most 99999999.99.
 */
public class CashierInputFilter implements InputFilter {
    private static final int POINTER_LENGTH = 2;
    private static final double MAX_VALUE = 99999999.99;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        if (!result.matches("(0|[1-9]\\d*)?(\\.\\d{0," + POINTER_LENGTH + "})?")) {
            return dest.subSequence(dstart, dend);
        }
        if (result.startsWith(".")) {
            return dest.subSequence(dstart, dend);
        }
        if (Double.parseDouble(result) > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
