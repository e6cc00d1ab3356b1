/*
 * Validates ad config and UAC config JSON before use, throwing on the first problem. Missing keys
 * raise JSONException from the org.json getters, while empty, non-positive or wrong-network values
 * raise IllegalArgumentException from the small check helpers, which AdConfig parsing also uses.
 * Nothing is returned; returning normally means every check passed.
 */
package com.minovex.adsdk.core.config.parse;

import android.text.TextUtils;

import com.minovex.adsdk.common.Platform;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAdConfig {

    // SDK初始化错误
    public static final int SDK_INIT_ERROR_CHECK_CONFIG = 0; //配置错误，key缺失
    public static final int SDK_INIT_ERROR_PARSE_CONFIG = 1; //配置解析错误

    public static void checkConfig(JSONObject json) throws JSONException {
        // configId must be present and non-empty; getString throws if it is absent.
        checkString(AdConfig.CONFIG_ID, json.getString(AdConfig.CONFIG_ID));

        JSONArray placements = json.getJSONArray(AdConfig.CONFIG_PLACEMENTS);
        checkArray(AdConfig.CONFIG_PLACEMENTS, placements);

        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            checkString("placementName", placement.getString("placementName"));
            checkString("placementType", placement.getString("placementType"));

            JSONArray optionAdUnits = placement.getJSONArray("optionAdUnits");
            // An empty optionAdUnits array is reported under the placement's own name rather than
            // the key name.
            checkArray(placement.getString("placementName"), optionAdUnits);

            for (int j = 0; j < optionAdUnits.length(); j++) {
                JSONObject optionAdUnit = optionAdUnits.getJSONObject(j);
                checkString("adUnitId", optionAdUnit.getString("adUnitId"));
                checkString("requestNetwork", optionAdUnit.getString("requestNetwork"));

                // Every ad unit must use the AppLovin MAX network; any other requestNetwork value
                // rejects the whole config.
                if (!TextUtils.equals(optionAdUnit.getString("requestNetwork")
                        , Platform.APPLOVINMAX.getName())) {
                    throw new IllegalArgumentException("placementName：" + placement.getString("placementName") + ", adUnitId："
                            + optionAdUnit.getString("adUnitId") +
                            " is not max adUnit");
                }

                // Unlike AdConfig parsing, these keys are read with getters that have no defaults,
                // so a missing key throws JSONException; when present, priority and price must be
                // above 0.
                checkString("adType", optionAdUnit.getString("adType"));
                checkString("groupName", optionAdUnit.getString("groupName"));
                checkInt("priority", optionAdUnit.getInt("priority"));
                checkString("idType", optionAdUnit.getString("idType"));
                checkDouble("price", optionAdUnit.getDouble("price"));
            }
        }
        // networkConfig is required and must be non-empty here, although AdConfig.fromString
        // treats it as optional.
        JSONArray networkConfig = json.getJSONArray(AdConfig.CONFIG_NETWORK_CONFIG);
        checkArray(AdConfig.CONFIG_NETWORK_CONFIG, networkConfig);

        for (int i = 0; i < networkConfig.length(); i++) {
            JSONObject platform = networkConfig.getJSONObject(i);
            checkString("requestNetwork", platform.getString("requestNetwork"));
            checkString("appId", platform.getString("appId"));
        }
    }

    /**
     * A UAC config needs its uacVersionId, and both task keys with positive LTVs; the day keys of a
     * daily task must be day numbers.
     */
    public static void checkUac(JSONObject json) throws JSONException {
        checkString(AdUac.UAC_VERSION_ID, json.getString(AdUac.UAC_VERSION_ID));

        JSONObject days = json.getJSONObject(AdUac.UAC_LTV_DAYS);
        // The loops walk every task under the LTV days object and every day key within it: a day
        // key "3" with value 0.8 passes, "3" with value 0 fails checkDouble, and "day3" fails
        // parseInt.
        for (Iterator<String> tasks = days.keys(); tasks.hasNext(); ) {
            JSONObject task = days.getJSONObject(tasks.next());
            for (Iterator<String> it = task.keys(); it.hasNext(); ) {
                String day = it.next();
                // A NumberFormatException is an IllegalArgumentException, like the other checks.
                Integer.parseInt(day);
                checkDouble(day, task.getDouble(day));
            }
        }

        // Each entry of the repeat array must be a positive number.
        JSONArray repeat = json.getJSONArray(AdUac.UAC_LTV_REPEAT);
        for (int i = 0; i < repeat.length(); i++) {
            checkDouble(AdUac.UAC_LTV_REPEAT, repeat.getDouble(i));
        }
    }

    /**
     * Null or empty strings fail.
     */
    public static void checkString(String key, String value) {
        if (TextUtils.isEmpty(value))
            throw new IllegalArgumentException("checkString()  " + key + "  == empty");
    }

    /**
     * Zero counts as invalid: 1 passes, while 0 and -5 throw.
     */
    public static void checkInt(String key, int value) {
        if (value <= 0)
            throw new IllegalArgumentException("checkInt()  " + key + " == " + value);
    }

    /**
     * Doubles follow the same rule: 0.01 passes and 0.0 throws.
     */
    public static void checkDouble(String key, double value) {
        if (value <= 0)
            throw new IllegalArgumentException("checkDouble()  " + key + " == " + value);
    }

    /**
     * Only emptiness is checked here; the callers check the elements.
     */
    public static void checkArray(String key, JSONArray value) {
        if (value.length() == 0)
            throw new IllegalArgumentException("checkArray()  " + key + "  == empty");
    }
}
