/*
 * Logs to Logcat only while the show-log switch is on, but always passes the line to LogTxtUtil,
 * which applies its own switch.
 */
package com.minovex.adsdk.common.util;

import android.util.Log;

public class LogUtil {
    private static volatile boolean sIsShowLog;

    public static void setShowLog(boolean isShowLog) {
        sIsShowLog = isShowLog;
    }

    public static boolean isShowLog() {
        return sIsShowLog;
    }

    public static void i(String tag, String msg) {
        if (sIsShowLog) {
            Log.i(tag, msg);
        }
        LogTxtUtil.add(tag, msg);
    }
}
