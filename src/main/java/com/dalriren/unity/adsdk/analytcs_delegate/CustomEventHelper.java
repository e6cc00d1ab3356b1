package com.dalriren.unity.adsdk.analytcs_delegate;

import android.text.TextUtils;

import com.drarania.learningsanalyze.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds grt settings and state in static fields. Every read and write goes through LOCK, except
 * isAllCustomGrtEventChannel, which is volatile.
 */
public class CustomEventHelper {

    private static final String TAG = "CustomEventHelper";
    private static final Object LOCK = new Object();
    // grt
    private static int sAfLivedDayRangeStart;
    private static int sAfLivedDayRangeEnd;

    private static List<String> sMediaSourceTagList; // Set the media sources that appear in AppsFlyer
    private static String sMediaSource; // current media source
    private static List<String> sGrtAFEventNameList; // Set the grt event names that appear in AppsFlyer
    private static List<FacebookPurchaseData> sFacebookPurchaseDataList; // grt data list
    private static String sCustomGrtEventName; // The name of the grt event uploaded to AppsFlyer.
    /**
     * Stays -1 until setLiveDay is called. With a range start of 0 or more, isAfCustomGrtEvent
     * returns false until then.
     */
    private static int sLivedDay = -1;

    private static volatile boolean isAllCustomGrtEventChannel;

    public static void addFacebookGrtData(String value, String revenue) {
        synchronized (LOCK) {
            // A pair with an empty value or revenue is dropped without any log.
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(revenue)) {
                if (sFacebookPurchaseDataList == null) {
                    sFacebookPurchaseDataList = new ArrayList<>();
                }
                LogUtil.i(TAG, "addFacebookGrtData: " + value + " " + revenue);
                sFacebookPurchaseDataList.add(new FacebookPurchaseData(value, revenue));
            }
        }
    }

    public static String getCustomGrtEventName() {
        synchronized (LOCK) {
            return sCustomGrtEventName;
        }
    }

    public static List<FacebookPurchaseData> getFacebookGrtDataList() {
        synchronized (LOCK) {
            // Returns the shared list itself, not a copy. It is null until addFacebookGrtData
            // first stores a pair.
            return sFacebookPurchaseDataList;
        }
    }

    /**
     * Initialization configuration: the grt event name, the valid date range, and the media source.
     *
     * @param grtEventName  the grt event name which upload to AppsFlyer
     * @param mediaSourceTag the channel that supports grt event names
     * @param dayStart the start day of the effective date of the grt event in AppsFlyer
     * @param dayEnd   the end day of the effective date of the grt event in AppsFlyer
     */
    public static void initCustomGrtData(String grtEventName, String mediaSourceTag, int dayStart, int dayEnd) {
        synchronized (LOCK) {
            sCustomGrtEventName = grtEventName;
            sAfLivedDayRangeStart = dayStart;
            sAfLivedDayRangeEnd = dayEnd;
            // The media source list is not cleared here. An empty or unparsable array keeps the
            // previous list, which is null after the all-channels overload, and then no channel
            // matches.
            isAllCustomGrtEventChannel = false;

            try {
                JSONArray jsonArray = new JSONArray(mediaSourceTag);
                if (jsonArray.length() > 0) {
                    // Each non-empty array replaces the list rather than adding to it.
                    sMediaSourceTagList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sMediaSourceTagList.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.i(TAG, "initCustomGrtData: " + sCustomGrtEventName + " " + sAfLivedDayRangeStart + " " + sAfLivedDayRangeEnd + " " + (sMediaSourceTagList == null ? "null" : sMediaSourceTagList));
        }
    }

    /**
     * Whether the custom grt event should be uploaded to AppsFlyer
     */
    public static boolean isAfCustomGrtEvent() {
        synchronized (LOCK) {
            // Both ends of the range are inclusive. For example, start 0 and end 7 accept lived
            // days 0 through 7.
            if (!TextUtils.isEmpty(sCustomGrtEventName)
                    && sLivedDay >= sAfLivedDayRangeStart
                    && sLivedDay <= sAfLivedDayRangeEnd) {
                if (isInMediaSourceTag()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Is the current event in the grt list which need to upload to AppsFlyer
     *
     * @param eventName the current event name
     */
    public static boolean isAfGrtEvent(String eventName) {
        synchronized (LOCK) {
            // A null list makes every name return false.
            return sGrtAFEventNameList != null && sGrtAFEventNameList.contains(eventName);
        }
    }

    /**
     * Whether the current channel supports grt events uploaded to AppsFlyer
     */
    private static boolean isInMediaSourceTag() {
        if (isAllCustomGrtEventChannel) {
            return true;
        }
        // The match is exact and case-sensitive through String.equals. A null or empty current
        // source never matches here.
        if (!TextUtils.isEmpty(sMediaSource) && sMediaSourceTagList != null && !sMediaSourceTagList.isEmpty()) {
            return sMediaSourceTagList.contains(sMediaSource);
        }
        return false;
    }

    public static void setGrtAFEventNames(String grtEventNames) {
        synchronized (LOCK) {
            try {
                JSONArray jsonArray = new JSONArray(grtEventNames);
                // An empty or unparsable array keeps the previous list.
                if (jsonArray.length() > 0) {
                    sGrtAFEventNameList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sGrtAFEventNameList.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "setGrtAFEventNames: " + (sGrtAFEventNameList == null ? "null" : sGrtAFEventNameList));
        }
    }

    public static void setLiveDay(int livedDay) {
        synchronized (LOCK) {
            sLivedDay = livedDay;
            LogUtil.i(TAG, "setLiveDay: " + sLivedDay);
        }
    }

    public static void setMediaSource(String mediaSource) {
        synchronized (LOCK) {
            sMediaSource = mediaSource;
            LogUtil.i(TAG, "setMediaSource: " + sMediaSource);
        }
    }

    /**
     * support all Media sources
     */
    public static void initCustomGrtData(String grtEventName, int dayStart, int dayEnd) {
        synchronized (LOCK) {
            sCustomGrtEventName = grtEventName;
            sAfLivedDayRangeStart = dayStart;
            sAfLivedDayRangeEnd = dayEnd;
            isAllCustomGrtEventChannel = true;
            // The flag already overrides the list in isInMediaSourceTag. Clearing the list keeps a
            // later call to the four-argument overload from reusing stale tags.
            sMediaSourceTagList = null;

            LogUtil.i(TAG, "initCustomGrtData: " + sCustomGrtEventName + " " + sAfLivedDayRangeStart + " " + sAfLivedDayRangeEnd);
        }
    }
}
