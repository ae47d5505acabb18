/*
 * Holds one list of live screens. Every finish method loops over a copy, so removeActivity calls
 * made during the loop cannot disturb it.
 */
package com.library.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens (BaseActivity adds and removes itself) so that groups of them can be
 * closed.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    /**
     * A screen stays in this list from onCreate to onDestroy; calling finish alone does not remove
     * it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager get() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen of the class cls.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Classes are compared exactly, so a screen whose class is a subclass of cls does not
            // match.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes only the screens of the class cls, leaving the others open.
     */
    public void finishActivityOnlyWithClsActivity(Class<?> cls) {
        finishActivity(cls);
    }

    /**
     * Finishes every open screen except those of the class cls.
     */
    public void finishActivitiesWithoutTarget(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // The comparison is exact here too, so screens of subclasses of cls are finished as
            // well.
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked screen, e.g. to leave the app.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
