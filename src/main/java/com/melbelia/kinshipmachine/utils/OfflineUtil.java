/*
 * Every call shows the message. A 401 also runs a fixed order: clear the stored login state,
 * finish every open activity, then start LoginActivity.
 */
package com.melbelia.kinshipmachine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.library.activity.BaseActivity;
import com.library.utils.AppManager;
import com.library.utils.HawkConstant;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.orhanobut.hawk.Hawk;

/**
 * Handles a failed request: shows the server's message, and when the session is no longer valid
 * (code 401) also clears the login, closes every screen and opens the login screen.
 */
public class OfflineUtil {

    /**
     * The only code that logs out; any other code just shows the message.
     */
    public static final int SESSION_INVALID = 401;

    public static void dealOffline(Context context, String msg, int code) {
        BaseActivity.showMessage(msg);
        if (code == SESSION_INVALID) {
            // Cleared before the login screen opens, so it starts with no saved session.
            Hawk.put("is_login", false);
            Hawk.delete(HawkConstant.SESSION);
            AppManager.get().finishAllActivity();
            Intent intent = new Intent(context, LoginActivity.class);
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, because there is no existing task to join.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
