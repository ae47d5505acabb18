/*
 * Gives every screen one lifecycle and a set of helpers. attachBaseContext applies the stored
 * language before anything is inflated, and onDestroy undoes each registration that onCreate made.
 * Between them sit a lazily built loading dialog, intent helpers that copy a bundle into the
 * extras, a transformer that moves backend calls off the main thread, and status-bar icon switches
 * for MIUI, Flyme and Android 6.
 */
package com.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.library.http.JsonResult;
import com.library.utils.AppManager;
import com.library.utils.LocalUtil;
import com.library.utils.LogUtil;
import com.library.widget.TipLayout;
import com.melbelia.kinshipmachine.R;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import butterknife.ButterKnife;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of every screen. onCreate sets the content view, binds the views, finds the tip layout,
 * registers the screen, reads the extras, registers with EventBus when asked, then calls init and
 * initListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, before init runs, so anonymous listeners in subclasses can name the
     * screen without writing BaseActivity.this.
     */
    protected BaseActivity context;
    /**
     * The view with id tipLayout in the content view, or null when the layout has none.
     */
    protected TipLayout tipLayout;
    /**
     * The app's version name, sent with the requests that depend on it.
     */
    protected String version;
    /**
     * Built on the first showLoadingDialog and reused for the screen's life, so each screen has at
     * most one loading dialog.
     */
    private Dialog loadingDialog;

    /**
     * Layout resource given to setContentView; it must hold the views that ButterKnife binds.
     */
    protected abstract int getViewId();

    /**
     * Runs at the end of onCreate, after the views are bound and the extras are read, so it may
     * use both.
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * Runs right after init, so listeners can use anything that init set up.
     */
    protected abstract void initListener();

    /**
     * Called only when the starting intent has extras, and always before init; a screen opened
     * without extras never gets this call.
     */
    protected abstract void onGetBundle(Bundle bundle);

    /**
     * Runs before onCreate, so the locale is in place before setContentView inflates any text.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // SettingActivity stores LocalUtil.ENGLISH or LocalUtil.CHINESE under "lan".
        String lan = Hawk.get("lan", LocalUtil.CHINESE);
        // Any stored value other than ENGLISH, and no stored value at all, gives Chinese.
        super.attachBaseContext(LocalUtil.updateLocale(newBase,
                LocalUtil.ENGLISH.equals(lan) ? LocalUtil.LOCALE_ENGLISH : LocalUtil.LOCALE_CHINESE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before ButterKnife.bind and findViewById, because both search
        // this view tree.
        setContentView(getViewId());
        ButterKnife.bind(this);
        context = this;
        tipLayout = findViewById(R.id.tipLayout);
        // When the package lookup fails, the error is logged and version stays null.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e("BaseActivity", "version: " + e);
        }
        // Paired with removeActivity in onDestroy, so AppManager holds only screens that are not
        // yet destroyed.
        AppManager.get().addActivity(this);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, hence the check.
        if (extras != null) {
            onGetBundle(extras);
        }
        // Registration comes before init, so the screen is subscribed by the time its own setup
        // runs.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        init(savedInstanceState);
        initListener();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists; a dialog left showing on a
        // destroyed activity leaks its window.
        dismissLoadingDialog();
        // isBindEventBusHere must give the same answer here as in onCreate, so each registration
        // gets exactly one unregister.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        AppManager.get().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Subclasses return true to subscribe; the default keeps the screen off the bus.
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(EventCenter eventCenter) {
        onEventComing(eventCenter);
    }

    /**
     * Hook for subclasses; by default events are ignored.
     */
    protected void onEventComing(EventCenter eventCenter) {
    }

    /**
     * Shows a short toast; callable from any thread, it is posted to the main thread.
     */
    public static void showMessage(final String msg) {
        // A Handler on the main looper makes the call usable from background threads. The toast
        // uses the application context, so BaseApplication.onCreate must have run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests run on the io scheduler and deliver their results on the main thread.
     */
    public <T> Observable.Transformer<JsonResult<T>, JsonResult<T>> applySchedulers() {
        // Meant for compose: subscribeOn puts the network call on the io pool and observeOn hands
        // onNext and onError to the main thread, so a RequestCallBack can touch views.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With a null bundle the screen starts without extras; otherwise the bundle's entries become
     * the extras that the target's onGetBundle receives.
     */
    public void startActivity(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The result comes back to this screen's onActivityResult with requestCode.
     */
    public void startForResult(Bundle bundle, int requestCode, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Ends the screen with RESULT_OK and no data, for a caller that used startForResult.
     */
    public void finishResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void finishResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            // An outside touch does not close the dialog, but the back key still cancels it, since
            // the dialog stays cancelable.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // isFinishing stops a dialog from showing on a screen that is closing; isShowing keeps a
        // second call from showing it again.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Flyme: dark or light status-bar icons through the window's meizuFlags.
     */
    public static void setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        // Both fields exist only on Flyme builds; elsewhere getDeclaredField throws, the error is
        // logged and the window is left as it was.
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the dark-icon bit changes: OR sets it, AND with its complement clears it, and
            // all other meizuFlags bits are kept.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // Writing the params back is what makes the window apply the changed flags.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            LogUtil.e("StatusBar", "flyme: " + e);
        }
    }

    /**
     * MIUI: dark or light status-bar icons through the window's extra flags.
     */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            // The class exists only on MIUI; elsewhere Class.forName throws and the call only
            // logs.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. Passing flag as the mask changes only that
            // bit, setting it to flag for dark and to 0 for light.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
        } catch (Exception e) {
            LogUtil.e("StatusBar", "miui: " + e);
        }
    }

    /**
     * Android 6 and later: dark icons on a light status bar, or light icons.
     */
    public void android6StatusBarDarkMode(boolean dark) {
        // Below Android 6 there is no light-status-bar flag, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // The other visibility flags are read first so that they are kept.
            int vis = decor.getSystemUiVisibility();
            if (dark) {
                // The light-status-bar flag asks for dark icons, meant for a light bar.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(vis);
        }
    }
}
