/*
 * Applies a chosen locale to a context's configuration so its resources resolve in that language,
 * and names the English and Chinese options.
 */
package com.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocalUtil {
    /**
     * 英文
     */
    public static final String ENGLISH = "ENGLISH";
    /**
     * 中文
     */
    public static final String CHINESE = "简体中文";
    //英文
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;
    //中文
    public static final Locale LOCALE_CHINESE = Locale.CHINESE;

    public static Context updateLocale(Context mContext, Locale locale) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        /** 支持语言变化 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the locale goes into a new configuration context, so callers must use
            // the returned context for the change to take effect.
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //支持多语言
                LocaleList localeList = new LocaleList(locale);
                // From API 24 the locale also becomes the only entry in the locale list.
                configuration.setLocales(localeList);
            }
            mContext = mContext.createConfigurationContext(configuration);
        } else {
            // Older versions update the existing resources in place, so the same context is
            // returned.
            configuration.locale = locale;
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            mContext.getResources().updateConfiguration(configuration, metrics);
        }
        return mContext;

    }
}
