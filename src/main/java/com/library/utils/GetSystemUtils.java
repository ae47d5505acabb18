/*
 * Detects the vendor system first by a MIUI system property, then by "flyme" in the build display
 * id.
 */
package com.library.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells which vendor system the phone runs: "sys_miui", "sys_flyme" or "sys_other".
 */
public class GetSystemUtils {

    public static String getSystem() {
        // MIUI is tested first. A missing property gives an empty string or null, and both read as
        // not MIUI.
        if (!isEmpty(getProperty("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        // toLowerCase lets "Flyme" or "FLYME" match too.
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return "sys_flyme";
        }
        return "sys_other";
    }

    /**
     * SystemProperties is hidden from apps, so it is reached by reflection; any failure returns
     * null.
     */
    private static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
