/*
 * Sets up process-wide services when the application starts and pins its contexts to the Chinese
 * locale, both when the base context is attached and again on every configuration change. It also
 * keeps the application instance in a static field for code that has no context of its own. It
 * offers one reused toast whose hiding is rescheduled on each call, so quick messages replace each
 * other instead of queueing.
 */
package com.melbelia.kinshipmachine.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.Toast;

import com.melbelia.kinshipmachine.utils.PlayAudioUtil;
import com.library.activity.BaseApplication;
import com.library.http.Http;
import com.library.utils.LocalUtil;
import com.library.utils.SdCardUtil;
import com.library.utils.glide.GlideUtil;
import com.mob.MobSDK;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import java.util.Locale;

public class AppApplication extends BaseApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before Hawk.init below, which reads this field.
        context = this;
        Http.initHttp(this);
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        SdCardUtil.initFileDir(getApplicationContext());
        GlideUtil.init(this);
        PlayAudioUtil.init(this);
        MobSDK.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalUtil.updateLocale(this, Locale.CHINESE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocalUtil.updateLocale replaces the one passed in, so resource
        // lookups go through it.
        super.attachBaseContext(LocalUtil.updateLocale(newBase, Locale.CHINESE));
    }

    public static Context getContext() {
        return context;
    }

    private static Toast mToast;
    private static Handler mHandler = new Handler();
    private static Runnable mCancelToast = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    public static void showToast(String text) {
        // Removing the pending cancel and posting a new one hides the toast two seconds after the
        // latest call, not the first.
        mHandler.removeCallbacks(mCancelToast);
        if (mToast != null) {
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        mHandler.postDelayed(mCancelToast, 2000);

        mToast.show();
    }
}
