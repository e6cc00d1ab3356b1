/*
 * Records when init succeeded on the elapsed-realtime clock, which keeps counting through sleep
 * and ignores wall-clock changes, and measures time from that moment.
 */
package com.minovex.adsdk.utils;

import android.os.SystemClock;

/**
 * Time anchors of the SDK's run, against which the stats measure.
 */
public class TimeAnchorUtils {
    private static volatile long sInitSuccessTime;

    public static void markInitSuccess() {
        // A second call moves the anchor to the later time.
        sInitSuccessTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the SDK's init succeeded, or 0 before it has.
     */
    public static long getTimeSinceInitSuccess() {
        return sInitSuccessTime == 0 ? 0 : SystemClock.elapsedRealtime() - sInitSuccessTime;
    }
}
