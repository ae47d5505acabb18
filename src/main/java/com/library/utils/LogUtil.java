/*
 * Writes error-level logs; String.valueOf turns a null message into "null".
 */
package com.library.utils;

import android.util.Log;

/**
 * Logging.
 */
public class LogUtil {

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
