/*
 * Turns SDK events into named Bundles and passes them to the host listener set by
 * setEventListener; with logging on, each event is logged too. Ad unit events go through
 * unitParams, which finds the unit's placement in DataRepository and the placement's position and
 * show id in StatsIdStore. It then adds the network's data and the unit and request ids. Other
 * events use placementParams or a plain Bundle. While no listener is set, events are only logged.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;

import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.utils.TimeAnchorUtils;

/**
 * The SDK's stats: each call is one event, with its parameters, handed to the host's
 * IEventListener. Ad events name the placement, position and show id of the ad unit they concern.
 */
public class Stats {
    private static final String TAG = "ADSDK.Stats";

    /**
     * Volatile, so a listener set on one thread is seen by events sent from another; null drops
     * every event.
     */
    private static volatile IEventListener sEventListener;

    public static void setEventListener(IEventListener eventListener) {
        sEventListener = eventListener;
    }

    private static void send(String eventName, Bundle params) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, eventName + " " + params);
        }
        // Read once into a local, so a setEventListener(null) on another thread between the check
        // and the call cannot cause a NullPointerException.
        IEventListener eventListener = sEventListener;
        if (eventListener != null) {
            eventListener.onEvent(eventName, params);
        }
    }

    private static Bundle placementParams(String placementId) {
        Bundle params = new Bundle();
        params.putString("placement_id", placementId);
        // Both are whatever StatsIdStore last stored for the placement, and null when nothing was
        // stored.
        params.putString("position", StatsIdStore.get().getPosition(placementId));
        params.putString("show_id", StatsIdStore.get().getShowId(placementId));
        return params;
    }

    /**
     * The network's data of the event, with the unit's placement ids and the request id.
     */
    private static Bundle unitParams(String adUnitId, String requestId, Bundle data) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // A unit missing from the current config gives a null placement id, but the event is still
        // sent.
        Bundle params = placementParams(adUnit == null ? null : adUnit.getPlacementId());
        if (data != null) {
            // The network's data goes in before ad_unit_id and request_id, so those two always
            // hold the SDK's values. Data keys named placement_id, position or show_id do replace
            // the placement fields.
            params.putAll(data);
        }
        params.putString("ad_unit_id", adUnitId);
        params.putString("request_id", requestId);
        return params;
    }

    public static void statsConfigUpdateError(String errorCode, String errorMessage) {
        Bundle params = new Bundle();
        params.putString("error_code", errorCode);
        params.putString("error_message", errorMessage);
        send("ad_config_update_error", params);
    }

    public static void statsCoreInit() {
        send("ad_core_init", new Bundle());
    }

    public static void statsCoreInitError(int errorCode, String errorMessage) {
        Bundle params = new Bundle();
        params.putInt("error_code", errorCode);
        params.putString("error_message", errorMessage);
        send("ad_core_init_error", params);
    }

    public static void statsNetworkRequest(String adUnitId, String requestId) {
        send("ad_request", unitParams(adUnitId, requestId, null));
    }

    public static void statsADFill(String adUnitId, String requestId, long duration, Bundle data) {
        Bundle params = unitParams(adUnitId, requestId, data);
        params.putLong("duration", duration);
        send("ad_fill", params);
    }

    public static void statsADFillError(String adUnitId, String requestId, AdError error, long duration) {
        Bundle params = unitParams(adUnitId, requestId, null);
        // String.valueOf gives "null" for a null error instead of throwing; otherwise it is
        // AdError.toString, e.g. AdError{code=4, message=timeout}.
        params.putString("error", String.valueOf(error));
        params.putLong("duration", duration);
        send("ad_fill_error", params);
    }

    public static void statsADReady(String placementId, String adUnitId, boolean isReady) {
        Bundle params = placementParams(placementId);
        params.putString("ad_unit_id", adUnitId);
        params.putBoolean("ready", isReady);
        send("ad_ready", params);
    }

    public static void statsADShow(String adUnitId, String requestId) {
        send("ad_show", unitParams(adUnitId, requestId, null));
    }

    public static void statsADShowCallBackReceived(String adUnitId, String requestId, Bundle data) {
        send("ad_show_received", unitParams(adUnitId, requestId, data));
    }

    public static void statsMediationCallbackReceived(String adUnitId, String requestId, Bundle data) {
        send("ad_impression", unitParams(adUnitId, requestId, data));
    }

    public static void statsADShowError(String adUnitId, String requestId, Bundle data) {
        send("ad_show_error", unitParams(adUnitId, requestId, data));
    }

    public static void statsADClick(String adUnitId, String requestId, Bundle data) {
        send("ad_click", unitParams(adUnitId, requestId, data));
    }

    /**
     * With the time the ad was on screen since its show.
     */
    public static void statsADClose(String adUnitId, String requestId, Bundle data) {
        Bundle params = unitParams(adUnitId, requestId, data);
        long showTimestamp = StatsIdStore.get().getShowTimestamp(adUnitId);
        // A unit with no recorded show gets 0. Example: shown at 10000 ms and closed at 25000 ms
        // gives 15000. A later show of the same unit replaces the timestamp.
        params.putLong("duration", showTimestamp > 0 ? System.currentTimeMillis() - showTimestamp : 0);
        send("ad_close", params);
    }

    public static void statsADRewardCallbackReceived(String adUnitId, String requestId, Bundle data) {
        send("ad_reward", unitParams(adUnitId, requestId, data));
    }

    public static void statsBannerDuration(String placementId, long duration) {
        Bundle params = placementParams(placementId);
        params.putLong("duration", duration);
        send("ad_banner_duration", params);
    }

    /**
     * A banner's new container: how long after the SDK's start it is shown.
     */
    public static void statsAdShowTiming(String placementId) {
        Bundle params = placementParams(placementId);
        params.putLong("since_init", TimeAnchorUtils.getTimeSinceInitSuccess());
        send("ad_show_timing", params);
    }

    /**
     * The UAC reports concern the user's LTV rather than an ad, so they carry no placement or unit
     * fields.
     */
    public static void statsUACDayReport(double ltv, String taskName, String day, String dayValue) {
        Bundle params = new Bundle();
        params.putDouble("ltv", ltv);
        params.putString("task_name", taskName);
        params.putString("day", day);
        params.putString("day_value", dayValue);
        send("uac_day_report", params);
    }

    public static void statsUACRepeatReport(double repeatLtv, double ltvSinceLast) {
        Bundle params = new Bundle();
        params.putDouble("repeat_ltv", repeatLtv);
        params.putDouble("ltv_since_last", ltvSinceLast);
        send("uac_repeat_report", params);
    }
}
