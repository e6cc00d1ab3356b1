/*
 * Lazily creates a Handler bound to the main looper, so any thread can post work to the UI thread
 * through it.
 */
package com.minovex.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class Utils {
    private static volatile Handler sMainHandler;

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
