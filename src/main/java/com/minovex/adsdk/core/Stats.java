package com.minovex.adsdk.core;

import android.os.Bundle;

import com.minovex.adsdk.common.IEventListener;

/**
 * The SDK's stats: each one is an event with its values, handed to the host's listener.
 */
public class Stats {
    private static volatile IEventListener sEventListener;

    public static void setEventListener(IEventListener eventListener) {
        sEventListener = eventListener;
    }

    public static void statsUACDayReport(double ltv, String taskName, String day, String dayValue) {
        Bundle params = new Bundle();
        params.putDouble("ltv", ltv);
        params.putString("task_name", taskName);
        params.putString("day", day);
        params.putString("day_value", dayValue);
        onEvent("uac_day_report", params);
    }

    public static void statsUACRepeatReport(double repeatLtv, double ltvSinceLast) {
        Bundle params = new Bundle();
        params.putDouble("repeat_ltv", repeatLtv);
        params.putDouble("ltv_since_last", ltvSinceLast);
        onEvent("uac_repeat_report", params);
    }

    private static void onEvent(String eventName, Bundle params) {
        IEventListener eventListener = sEventListener;
        if (eventListener != null) {
            eventListener.onEvent(eventName, params);
        }
    }
}
