// Stand-in replacement of the library com.mob.MobSDK (MobTech SDK core): only the members the app calls.
package com.mob;

import android.content.Context;

/**
 * Holds the application context that the ShareSDK stand-in's platforms work with.
 */
public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
