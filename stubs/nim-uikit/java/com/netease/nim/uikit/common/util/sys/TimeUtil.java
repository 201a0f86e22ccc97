// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.util.sys.TimeUtil: only the members
// the app calls.
package com.netease.nim.uikit.common.util.sys;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    /** Parses "yyyy-MM-dd"; null when the text is empty or not such a date. */
    public static Date getDateFromFormatString(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    /** Parses "yyyy-MM"; null when the text is empty or not such a month. */
    public static Date getDateFromFormatString2(String text) {
        return parse(text, "yyyy-MM");
    }

    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
