package com.im.yixun.utils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class Validator {

    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }
}
