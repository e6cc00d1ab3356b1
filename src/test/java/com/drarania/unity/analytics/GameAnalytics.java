/*
 * Stores the last start source in a public static field that tests can read back.
 */
package com.drarania.unity.analytics;

/** Test fake of the analytics class that PushClickListener reaches by reflection. */
public class GameAnalytics {

    public static int appStartSource;

    public static void setAppStartSource(int source) {
        appStartSource = source;
    }
}
