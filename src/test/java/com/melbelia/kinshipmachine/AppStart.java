/*
 * Launches the app through AppRun as a runnable start, not a check, lets the opened screen run one
 * more second, then prints its class and each visible text, one per indented line.
 */
package com.melbelia.kinshipmachine;

import android.app.Activity;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app from its launcher in Robolectric, with the backend
 * stand-in and the local broker, lets the splash run, and prints the screen that then shows.
 * Not a test: surefire runs it only when asked for by name. The host is a Chinese phone, as the
 * app's users have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppStart extends AppRun {

    @Test
    public void start() {
        Activity screen = AppRun.launch();
        // The extra second lets the work the first screen posted on start run before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
