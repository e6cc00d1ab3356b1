/*
 * Gates Log.i behind a volatile flag that is false until setShowLog(true) is called, so logging
 * starts off.
 */
package com.drarania.usertag.util;

import android.util.Log;

public class LogUtil {

    private static volatile boolean isShowLog;

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void log(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }
}
