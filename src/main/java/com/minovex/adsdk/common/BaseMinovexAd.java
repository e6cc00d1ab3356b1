/*
 * Static switches: the log flag is kept by LogUtil, and the test flag is kept here in a volatile
 * field so every thread reads the latest write.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * The SDK-wide log and test-mode switches, set once at init by AdDebugUtil.
 */
public class BaseMinovexAd {
    private static volatile boolean sIsTestMode;

    public static void setIsShowLog(boolean isShowLog) {
        LogUtil.setShowLog(isShowLog);
    }

    public static void setIsTestMode(boolean isTestMode) {
        sIsTestMode = isTestMode;
    }

    public static boolean isTestMode() {
        return sIsTestMode;
    }
}
