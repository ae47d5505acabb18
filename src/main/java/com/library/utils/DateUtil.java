/*
 * Normalises date text by a round trip through one pattern.
 */
package com.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateUtil {

    /**
     * Parses date with pattern and formats it back with the same pattern, e.g. "2020-3-5" with
     * "yyyy-MM-dd" gives "2020-03-05". Text that does not parse is returned as it is.
     */
    public static String parseToString(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            // SimpleDateFormat is lenient and parse reads only a leading match, so out-of-range
            // fields roll over and trailing text is dropped from the result.
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
