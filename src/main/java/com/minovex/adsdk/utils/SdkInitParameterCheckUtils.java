/*
 * Guards SDK start-up in release builds: a non-debuggable app throws unless isDebug is false and
 * isOnline is true, while debuggable apps pass with any values.
 */
package com.minovex.adsdk.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class SdkInitParameterCheckUtils {
    public static void check(Application application,boolean isDebug,boolean isOnline){
        if (!isApkInRelease(application))return;

        if (isDebug)
            throw new RuntimeException("Apk is release，But adConfigParameter.isDebug = true，the correct isDebug must be false");
        if (!isOnline)
            throw new RuntimeException("Apk is release，But isOnline = false，the correct isOnline must be true");
    }

    private static boolean isApkInRelease(Application application) {
        try {
            ApplicationInfo info = application.getApplicationInfo();
            // Release means the FLAG_DEBUGGABLE bit is clear; a failure here counts as debuggable,
            // so the check is skipped.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
