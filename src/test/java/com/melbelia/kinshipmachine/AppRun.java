/*
 * Starts the backend once per JVM and counts every RxJava 1 and 2 task while it runs, so each test
 * can wait for the app's background work to drain. Subclasses inherit the @BeforeClass and @After
 * methods. The static helpers launch screens, start whatever activity the app asked for, and read
 * the visible text. The backend and the counter are static, so accounts made on the backend
 * outlive a single test.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.bumptech.glide.Glide;
import com.melbelia.kinshipmachine.backend.BackendServer;
import com.melbelia.kinshipmachine.ui.auth.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's surroundings for the start and the tests: the backend stand-in on a free port, the
 * local broker, AMap without network, and the host's part of running screens. The start and the
 * test classes extend it, so that each class begins with its surroundings and each test ends quiet.
 */
public class AppRun {

    /**
     * Created at most once per JVM and never stopped here; tests post to it directly.
     */
    public static BackendServer backend;

    /** The app's background tasks (RxJava 1 and 2) that have begun and not yet ended. */
    private static final AtomicInteger TASKS = new AtomicInteger();

    /**
     * Starts the backend stand-in once and points the app's two settings at this machine; from
     * here on the app's background tasks are counted.
     */
    @BeforeClass
    public static synchronized void surroundings() throws Exception {
        // Reinstalled for every test class. Each hook wraps an action so that counted() sees it
        // only while a worker runs it, not while it is queued.
        RxJavaHooks.setOnScheduleAction(action -> () -> counted(action::call));
        RxJavaPlugins.setScheduleHandler(task -> () -> counted(task));
        // The method is synchronized, so the null check and start run once even if classes begin
        // together. The properties are set only along with a new backend.
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("kinship.baseUrl", backend.baseUrl());
            System.setProperty("kinship.mqttBroker", "tcp://127.0.0.1:1883");
        }
        MapsInitializer.setNetworkEnable(false);
    }

    /**
     * The count drops in finally, so a task that throws still leaves it balanced.
     */
    private static void counted(Runnable task) {
        TASKS.incrementAndGet();
        try {
            task.run();
        } finally {
            TASKS.decrementAndGet();
        }
    }

    /**
     * Ends what the screens of a test still have under way, before the next test's main thread
     * starts: timers stop, pictures still loading are dropped, the background tasks that have begun
     * end and hand their answers to this test's screens, and EventBus forgets the screens.
     */
    @After
    public void quiet() throws Exception {
        // The schedulers are shut down before the wait and restarted after it, so the next test
        // gets working schedulers.
        rx.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.shutdown();
        Glide.with(RuntimeEnvironment.getApplication()).onDestroy();
        // waitUntil idles the main looper too, so answers the tasks post there reach this test's
        // screens while the count drains.
        waitUntil(() -> TASKS.get() == 0);
        rx.schedulers.Schedulers.start();
        io.reactivex.schedulers.Schedulers.start();
        // With the static default instance cleared, the next EventBus.getDefault() builds a new
        // bus, so screens registered in this test get no later events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper (and lets the request threads work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition is checked after each idle pass and before the deadline, so one that turns
        // true in the last pass still wins. The 20 ms sleep gives request threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Launches the app from its launcher: the user allows what the splash asks for, the splash
     * runs, and the screen it opens is started.
     */
    public static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Four seconds of looper clock run past the splash's timed routing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return next();
    }

    /** Starts the activity that the app last asked for, as the host would. */
    public static Activity next() {
        // Taking the intent off the list means each started activity is built once; the result is
        // null when the app started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The app's own intent is passed, so the new screen sees its extras.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that a user sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view's whole subtree is skipped. EditTexts and buttons count as TextViews,
        // empty texts are left out, and the walk is depth first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
