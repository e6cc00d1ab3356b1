/*
 * Reports two facts about the device: its total RAM in gigabytes, from ActivityManager, and its
 * Android API level.
 */
package com.minovex.adsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class PackageUtils {

    /**
     * The device's total memory in GB, 0 when it can't be read.
     */
    public static double getDeviceRAM(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, so 4294967296 bytes gives 4.0. The result is fractional, so a
        // device that reports a little less memory gives a value such as 3.6.
        return memoryInfo.totalMem / (1024.0 * 1024 * 1024);
    }

    public static int getDeviceOS() {
        return Build.VERSION.SDK_INT;
    }
}
