/*
 * Holds a key name used to cache the session.
 */
package com.library.utils;

public class HawkConstant {
    /**
     * 用于缓存SESSION
     */
    public static final String SESSION = "user_session";
}
