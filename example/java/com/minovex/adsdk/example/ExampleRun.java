package com.minovex.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the example host under Robolectric: its activity starts, runs for ten seconds of the main
 * looper's time, then pauses, resumes and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ExampleActivity.print("activity paused, resumed and destroyed");
        controller.pause().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
