/*
 * Stores the application context in a static field during onCreate. getContext returns null until
 * then, and BaseActivity.showMessage relies on it.
 */
package com.library.activity;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application context reachable from static code.
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
