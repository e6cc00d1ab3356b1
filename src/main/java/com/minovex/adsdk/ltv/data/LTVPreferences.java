/*
 * Reads LTV task state from SharedProxy stores: one store per day, named by the prefix plus the
 * day number, and one shared store of last reported LTV values. Both readers return a neutral
 * result when the context is null.
 */
package com.minovex.adsdk.ltv.data;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

public class LTVPreferences {
    public static final String SP_REPEAT_TASK_NAME = "adsdk_ltv_repeat";
    public static final String SP_DAILY_TASK_NAME_PREFIX = "adsdk_ltv_daily_";

    public static boolean checkDailyTaskStatus(Context context, int day, String taskName) {
        if (context == null) {
            return false;
        }
        SharedProxy sp = getDailySp(context, day);
        // A missing key defaults to "0", so a task that was never written counts as pending; any
        // other stored string makes the check false.
        String taskStatus = sp.getString(taskName, "0");
        return "0".equals(taskStatus);
    }

    public static SharedProxy getDailySp(Context context, int day) {
        // Day 3 maps to the store "adsdk_ltv_daily_3".
        return SharedProxy.getSharedProxy(context, SP_DAILY_TASK_NAME_PREFIX + day);
    }

    private static SharedProxy getRepeatSp(Context context) {
        return SharedProxy.getSharedProxy(context, SP_REPEAT_TASK_NAME);
    }

    public static double getReportLtv(Context context, String reportLtv) {
        if (context == null) {
            return 0;
        }
        try {
            SharedProxy sp = getRepeatSp(context);
            // A missing key yields 0.0, and a stored string that Double.parseDouble rejects is
            // caught and also yields 0.
            return Double.parseDouble(sp.getString(reportLtv, "0"));
        } catch (Exception e) {
            return 0;
        }
    }
}
