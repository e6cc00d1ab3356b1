/*
 * Reads and writes shared preferences under fixed keys for the active ad config id, the active UAC
 * version id and the running LTV total. The ids read as empty until they are saved.
 */
package com.minovex.adsdk.utils;

import android.content.Context;

import com.minovex.adsdk.common.SharedPreferencesUtils;

/**
 * The stored ids of the ad and UAC configs in use and the total LTV saved so far.
 */
public class ConfigUtils {
    private static final String CONFIG_ID_KEY = "adsdk_config_id";
    private static final String UAC_VERSION_ID_KEY = "adsdk_uac_version_id";
    private static final String TOTAL_LTV_KEY = "adsdk_total_ltv";

    public static void setConfigId(Context context, String configId) {
        SharedPreferencesUtils.setString(context, CONFIG_ID_KEY, configId);
    }

    public static String getConfigId(Context context) {
        // An empty result means no config id has been saved yet.
        return SharedPreferencesUtils.getString(context, CONFIG_ID_KEY, "");
    }

    public static void setUacVersionId(Context context, String uacVersionId) {
        SharedPreferencesUtils.setString(context, UAC_VERSION_ID_KEY, uacVersionId);
    }

    public static String getUacVersionId(Context context) {
        return SharedPreferencesUtils.getString(context, UAC_VERSION_ID_KEY, "");
    }

    /**
     * The total LTV as text, "0" before anything was saved.
     */
    public static String getTotalLTV(Context context) {
        // The total is stored as text, so callers must parse it. setTotalLTV writes Double's
        // string form, for example "12.5", or "1.0E7" for ten million, and Double.parseDouble
        // reads both back.
        return SharedPreferencesUtils.getString(context, TOTAL_LTV_KEY, "0");
    }

    public static void setTotalLTV(Context context, double totalLtv) {
        SharedPreferencesUtils.setString(context, TOTAL_LTV_KEY, String.valueOf(totalLtv));
    }
}
