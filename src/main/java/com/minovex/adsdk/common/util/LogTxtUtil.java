/*
 * Keeps an in-memory text log that LogUtil feeds and getAllLog reads back whole.
 */
package com.minovex.adsdk.common.util;

import android.app.Application;

import com.minovex.adsdk.AdDebugUtil;
import com.minovex.adsdk.common.AppStatus;

/**
 * Collects the ad log in memory while log-to-text is on (AdDebugUtil.isLogToTxt), for the log
 * screen.
 */
public class LogTxtUtil {
    /**
     * Grows without limit and is never cleared; every append and read takes its lock, so lines do
     * not interleave.
     */
    private static final StringBuilder sLog = new StringBuilder();

    /**
     * Does nothing until the application is known and while log-to-text is off; lines from those
     * times are never kept.
     */
    static void add(String tag, String msg) {
        Application app = AppStatus.getInstance().getApplication();
        if (app == null || !AdDebugUtil.isLogToTxt(app)) {
            return;
        }
        synchronized (sLog) {
            sLog.append(tag).append(": ").append(msg).append('\n');
        }
    }

    public static String getAllLog() {
        synchronized (sLog) {
            return sLog.toString();
        }
    }
}
