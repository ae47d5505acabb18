/*
 * Static checks for empty text and for mobile numbers.
 */
package com.library.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class CheckUtil {

    /**
     * E.g. "13812345678" matches, while "12812345678" fails on its second digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null and for text that is empty or only blanks.
     */
    public static boolean isNull(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // trim drops leading and trailing spaces and control characters, so "  " counts as
            // empty. Any other non-null object is never empty.
            return object.toString().trim().length() == 0;
        }
        return false;
    }

    /**
     * True for an 11-digit mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileCorrect(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
