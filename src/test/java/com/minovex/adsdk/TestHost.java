/*
 * Gives each test a host for the SDK. init passes the shared keys and the recording listeners to
 * AdSdk.init. startActivity brings a Robolectric activity to the resumed state and runs queued
 * main-thread work. start does both, then registers a listener for each placement. Callbacks are
 * recorded as strings in calls, in the order they fire. Stats events are recorded by name in
 * events, with their latest parameters in lastEvents. Tests call init or start first, and call
 * idle after anything that posts to the main looper.
 */
package com.minovex.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;

import com.minovex.configserver.ConfigServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host app for the tests: it starts the SDK through AdSdk on the example's config and records
 * the callbacks and stats events that reach it.
 */
class TestHost {
    /**
     * Built once, when the class loads, by writing a config file and starting a server that
     * answers with it.
     */
    static final String KEYS = keys();
    static final String INTER = "inter_level_end";
    static final String REWARD = "reward_coins";
    static final String BANNER = "banner_home";
    static final String NATIVE = "native_feed";

    /**
     * Each entry is the placement id, or "init", followed by the callback name and its argument
     * where one is recorded.
     */
    final List<String> calls = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    /**
     * Holds only the latest parameters for each event name, so earlier ones are replaced.
     */
    final Map<String, Bundle> lastEvents = new HashMap<>();
    ActivityController<Activity> controller;

    void init(String keys) {
        AdSdk.init(RuntimeEnvironment.getApplication(), keys, true, true, new IInitListener() {
            @Override
            public void onSuccess() {
                calls.add("init onSuccess");
            }

            @Override
            public void onError(AdError error) {
                calls.add("init onError " + error);
            }
        }, (eventName, params) -> {
            // Every event is appended, including repeats, so count can tally how many times a name
            // was sent.
            events.add(eventName);
            lastEvents.put(eventName, params);
        }, false, "");
    }

    void startActivity() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        idle();
    }

    /** Init, the host's activity resumes, and each placement gets a recording listener. */
    TestHost start() {
        init(KEYS);
        startActivity();
        for (String placementId : new String[]{INTER, REWARD, BANNER, NATIVE}) {
            AdSdk.registerListener(placementId, listener(placementId));
        }
        return this;
    }

    /**
     * Counts the exact matches of the name among all events recorded so far.
     */
    int count(String eventName) {
        int count = 0;
        for (String event : events) {
            count += event.equals(eventName) ? 1 : 0;
        }
        return count;
    }

    IADListener listener(String placementId) {
        return new IADListener() {
            @Override
            public void onADLoaded(String platform) {
                calls.add(placementId + " onADLoaded " + platform);
            }

            @Override
            public void onADShow(String platform) {
                calls.add(placementId + " onADShow");
            }

            @Override
            public void onADClick(String platform) {
                calls.add(placementId + " onADClick");
            }

            @Override
            public void onADClose(String platform) {
                calls.add(placementId + " onADClose");
            }

            @Override
            public void onError(String platform, AdError error) {
                calls.add(placementId + " onError " + error);
            }

            @Override
            public void onRewardedVideoCompleted(String unitId) {
                calls.add(placementId + " onRewardedVideoCompleted " + unitId);
            }
        };
    }

    /** Keys whose config server, on this machine, has the config unchanged. */
    private static String keys() {
        try {
            File root = Files.createTempDirectory("config").toFile();
            new File(root, "test").mkdir();
            // The folder name "test" matches the productionId in the keys, and the answer's
            // configId is example_global_1.
            Files.write(new File(root, "test/ad.json").toPath(), "{\"data\":{\"configId\":\"example_global_1\"}}".getBytes());
            return "{\"productionId\":\"test\",\"baseUrl\":\"" + new ConfigServer(root, 0).getBaseUrl() + "\"}";
        } catch (IOException e) {
            // keys runs from a static field initializer, which cannot throw a checked exception,
            // so the IOException is wrapped.
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock;
        // UserTagDomainTest uses idleFor when time has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
