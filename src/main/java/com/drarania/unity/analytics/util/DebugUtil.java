/*
 * Supplies two interval lengths in milliseconds: 5 minutes for app engagement and 30 minutes for
 * session start. updateTime swaps both for one minute when the stored debug-time preference is
 * "1".
 */
package com.drarania.unity.analytics.util;

import android.content.Context;
import android.text.TextUtils;

public class DebugUtil {

    public static int sNewTime;
    public static final String KEY_ANALYZE_DEBUG_TIME = "key_analyze_debug_time";

    public static int sOldAppEngagementTime = 5 * 60 * 1000;
    public static int sOldSesStartTime = 30 * 60 * 1000;

    public static int getAppEngagementTime() {
        // A value of zero means no override is active.
        return sNewTime != 0 ? sNewTime : sOldAppEngagementTime;
    }

    public static int getSesStartTime() {
        return sNewTime != 0 ? sNewTime : sOldSesStartTime;
    }

    /**
     * This method only ever sets the override. A later value other than "1" leaves an earlier
     * one-minute setting in place.
     */
    public static void updateTime(Context context) {
        String str = SharedUtil.getString(context, KEY_ANALYZE_DEBUG_TIME, "");
        if (TextUtils.equals(str, "1")) {
            sNewTime = 60 * 1000;
        }
    }

}
