/*
 * Robolectric test that starts a ConfigServer on example/server with port 0 and passes its base
 * URL to ExampleActivity through the intent. It advances the main looper by ten seconds so the
 * init, loads and shows can run. It then takes the activity through pause, resume, stop and
 * destroy, and stops the server.
 */
package com.minovex.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.minovex.configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * Runs the example host under Robolectric against the config server stand-in, which serves
 * example/server on this machine: its activity starts, runs for ten seconds of the main looper's
 * time, then pauses, resumes and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws IOException {
        ConfigServer server = new ConfigServer(new File("example/server"), 0);
        Intent intent = new Intent().putExtra(ExampleActivity.BASE_URL, server.getBaseUrl());
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ExampleActivity.print("activity paused, resumed and destroyed");
        controller.pause().resume().pause().stop().destroy();
        // Runs whatever the destroy posted to the main looper, before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
