/*
 * Parses the UAC config JSON into two task sets: the daily LTV tasks, kept as the raw JSONObject,
 * and the repeat LTV steps, read as doubles. fromString never leaves either field null, so callers
 * can iterate both without checks.
 */
package com.minovex.adsdk.core.config.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed form of the UAC config: the LTV tasks that are reported once reached.
 */
public class AdUac {
    /**
     * fromString reads only the two task keys; the version id key is not read by this class's own
     * code.
     */
    public static final String UAC_VERSION_ID = "uacVersionId";
    public static final String UAC_LTV_DAYS = "uacLtvDays";
    public static final String UAC_LTV_REPEAT = "uacLtvRepeat";

    /**
     * Daily tasks, {taskName: {"day": ltv}}.
     */
    public JSONObject mUacLtvDays;
    /**
     * Repeat tasks: each LTV step that is reported every time the LTV grows by it.
     */
    public List<Double> mUacLtvRepeat;

    /**
     * Missing task keys give no tasks, so an empty config "{}" parses.
     */
    public static AdUac fromString(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        AdUac adUac = new AdUac();
        // optJSONObject gives null both when the key is absent and when its value is not an
        // object, so either case becomes an empty task map.
        JSONObject days = root.optJSONObject(UAC_LTV_DAYS);
        adUac.mUacLtvDays = days == null ? new JSONObject() : days;
        adUac.mUacLtvRepeat = new ArrayList<>();
        JSONArray repeat = root.optJSONArray(UAC_LTV_REPEAT);
        // The null check sits in the loop condition, so a missing "uacLtvRepeat" leaves the list
        // empty. A non-numeric element makes getDouble throw a JSONException, which leaves
        // fromString.
        for (int i = 0; repeat != null && i < repeat.length(); i++) {
            adUac.mUacLtvRepeat.add(repeat.getDouble(i));
        }
        return adUac;
    }
}
