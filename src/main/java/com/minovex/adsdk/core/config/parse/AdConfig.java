/*
 * Turns the ad config JSON into plain objects: fromString reads the root, each placement with its
 * ad units, each unit's optional attached networks, and the optional per-network credentials.
 * Values are checked through CheckAdConfig as they are read, and parsing throws on the first bad
 * one, so a caller gets either a full AdConfig or an exception. Missing optional keys fall back to
 * defaults or empty lists rather than null.
 */
package com.minovex.adsdk.core.config.parse;

import android.text.TextUtils;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /**
     * JSON key names shared with CheckAdConfig, so both read the same fields.
     */
    public static final String CONFIG_ID = "configId";
    public static final String CONFIG_ABTEST_TAG = "adAbTestTag";
    public static final String CONFIG_PLACEMENTS = "placements";
    public static final String CONFIG_NETWORK_CONFIG = "networkConfig";

    public String mConfigId;
    public String mABTestTag;
    public List<PlacementConfig> mPlacementConfigs;
    public List<PlatformConfig> mPlatformConfigs;

    /**
     * Throws IllegalArgumentException for null or empty text, and JSONException when placements is
     * missing or not an array.
     */
    public static AdConfig fromString(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("ad config is empty!!!");
        }
        AdConfig adConfig = new AdConfig();
        JSONObject root = new JSONObject(json);
        // configId is read with an empty default, so a missing key reaches checkString below and
        // fails as an IllegalArgumentException rather than a JSONException.
        adConfig.mConfigId = root.optString(CONFIG_ID, "");
        adConfig.mABTestTag = root.optString(CONFIG_ABTEST_TAG, "");

        CheckAdConfig.checkString(CONFIG_ID, adConfig.mConfigId);
        adConfig.mPlacementConfigs = new ArrayList<>();

        // Unlike CheckAdConfig.checkConfig, an empty placements array is accepted here and gives
        // an empty list.
        JSONArray placements = root.getJSONArray(CONFIG_PLACEMENTS);
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placementJson = placements.getJSONObject(i);
            PlacementConfig placementConfig = PlacementConfig.fromJson(placementJson);
            adConfig.mPlacementConfigs.add(placementConfig);
        }

        adConfig.mPlatformConfigs = new ArrayList<>();
        // networkConfig is optional here: when it is absent, the null check in the loop leaves
        // mPlatformConfigs empty.
        JSONArray list = root.optJSONArray(CONFIG_NETWORK_CONFIG);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject platformItem = list.getJSONObject(i);
            PlatformConfig platformConfig = PlatformConfig.fromJson(platformItem);
            adConfig.mPlatformConfigs.add(platformConfig);
        }

        return adConfig;
    }

    public static class PlacementConfig {
        public String mPlacementId;
        public String mPlacementType;
        public int mBannerRefreshSeconds;
        public int mAutoLoadSeconds;
        public int mSampleSize;
        public List<OptionAdUnitsConfig> mOptionAdUnitsConfigs;

        public static PlacementConfig fromJson(JSONObject json) throws JSONException {
            PlacementConfig adPlacementConfig = new PlacementConfig();
            adPlacementConfig.mPlacementType = json.getString("placementType");
            adPlacementConfig.mPlacementId = json.getString("placementName");
            // Defaults when absent are 30 for banner refresh, 60 for auto-load and 2000 for sample
            // size; none of them is range-checked.
            adPlacementConfig.mBannerRefreshSeconds = json.optInt("bannerRefreshSeconds", 30);
            adPlacementConfig.mAutoLoadSeconds = json.optInt("autoLoadSeconds", 60);
            adPlacementConfig.mSampleSize = json.optInt("sampleSize", 2000);

            CheckAdConfig.checkString("placementType", adPlacementConfig.mPlacementType);
            CheckAdConfig.checkString("placementName", adPlacementConfig.mPlacementId);

            adPlacementConfig.mOptionAdUnitsConfigs = new ArrayList<>();

            // optionAdUnits must exist, but it may be empty.
            JSONArray optionUnits = json.getJSONArray("optionAdUnits");
            for (int i = 0; i < optionUnits.length(); i++) {
                JSONObject optionUnitJson = optionUnits.getJSONObject(i);
                OptionAdUnitsConfig optionAdUnitsConfig = OptionAdUnitsConfig.fromJson(optionUnitJson);
                adPlacementConfig.mOptionAdUnitsConfigs.add(optionAdUnitsConfig);
            }
            return adPlacementConfig;
        }
    }

    public static class OptionAdUnitsConfig {
        public String adUnitId;
        public String adUnitPlatform;
        public String customGroupName = "";
        public String adType = "";
        public int adUnitPriority;
        public double ecpm;
        public String idType;
        public int retryType;
        public List<OptionAttachNetWorkConfig> attachNetWorkConfigs;

        public static OptionAdUnitsConfig fromJson(JSONObject json) throws JSONException {
            OptionAdUnitsConfig adPlacementUnitConfig = new OptionAdUnitsConfig();
            // adUnitId is trimmed before the empty check, so an id made only of spaces is
            // rejected.
            adPlacementUnitConfig.adUnitId = json.getString("adUnitId").trim();
            adPlacementUnitConfig.adUnitPlatform = json.getString("requestNetwork");
            CheckAdConfig.checkString("adUnitId", adPlacementUnitConfig.adUnitId);
            CheckAdConfig.checkString("requestNetwork", adPlacementUnitConfig.adUnitPlatform);

            // A missing priority defaults to 0, which checkInt rejects, so priority is in effect
            // required and must be at least 1.
            adPlacementUnitConfig.adUnitPriority = json.optInt("priority", 0);
            CheckAdConfig.checkInt("priority", adPlacementUnitConfig.adUnitPriority);

            // Price works the same way: absent gives 0 and is rejected, so 0.5 passes while 0 or
            // -1 throws.
            adPlacementUnitConfig.ecpm = json.optDouble("price", 0);
            CheckAdConfig.checkDouble("price", adPlacementUnitConfig.ecpm);

            // groupName, adType and idType default to empty strings and are then rejected as
            // empty, so all three are required too.
            adPlacementUnitConfig.customGroupName = json.optString("groupName", "");
            CheckAdConfig.checkString("groupName", adPlacementUnitConfig.customGroupName);

            adPlacementUnitConfig.adType = json.optString("adType", "");
            CheckAdConfig.checkString("adType", adPlacementUnitConfig.adType);

            adPlacementUnitConfig.idType = json.optString("idType", "");
            CheckAdConfig.checkString("idType", adPlacementUnitConfig.idType);

            // retryType defaults to 1 and is not checked.
            adPlacementUnitConfig.retryType = json.optInt("retryType", 1);

            JSONArray attachNetworkInfos = json.optJSONArray("attachNetwork");
            adPlacementUnitConfig.attachNetWorkConfigs = new ArrayList<>();

            // With no attachNetwork key the method returns an empty list, never null.
            if (attachNetworkInfos == null) {
                return adPlacementUnitConfig;
            }

            for (int i = 0; i < attachNetworkInfos.length(); i++) {
                JSONObject attachNetworkInfo = attachNetworkInfos.getJSONObject(i);
                adPlacementUnitConfig.attachNetWorkConfigs.add(OptionAttachNetWorkConfig.fromJson(attachNetworkInfo));
            }

            return adPlacementUnitConfig;
        }

    }

    public static class OptionAttachNetWorkConfig {
        public String platform;
        public String appId;
        public String adUnitId;

        public static OptionAttachNetWorkConfig fromJson(JSONObject json) throws JSONException {
            OptionAttachNetWorkConfig attachNetWorkConfig = new OptionAttachNetWorkConfig();
            // 注意key 是 networkName，网络名称字段
            attachNetWorkConfig.platform = json.optString("networkName");
            attachNetWorkConfig.appId = json.optString("appId");
            // All three fields use optString, so missing keys give empty strings; only adUnitId is
            // trimmed.
            attachNetWorkConfig.adUnitId = json.optString("adUnitId").trim();
            return attachNetWorkConfig;
        }

        /**
         * Maps the network name through Platform.fromStr and passes appId and adUnitId unchanged.
         */
        public static RequestAttachNetworkInfo toRequestAttachNetworkInfo(OptionAttachNetWorkConfig attachNetWorkConfig) {
            return new RequestAttachNetworkInfo(attachNetWorkConfig.appId,
                    Platform.fromStr(attachNetWorkConfig.platform), attachNetWorkConfig.adUnitId);
        }
    }

    public static class PlatformConfig {
        public String mPlatform;
        public String mAppId;
        public String mAppKey;
        public String mAppSign;
        public String mUserID;

        public static PlatformConfig fromJson(JSONObject json) throws JSONException {
            PlatformConfig platformConfig = new PlatformConfig();
            // requestNetwork is the only required key; the credential fields default to empty
            // strings.
            platformConfig.mPlatform = json.getString("requestNetwork");
            platformConfig.mAppId = json.optString("appId", "");
            platformConfig.mAppKey = json.optString("appKey", "");
            platformConfig.mAppSign = json.optString("appSign", "");
            platformConfig.mUserID = json.optString("userId", "");

            return platformConfig;
        }

        /**
         * Builds the credential map under the keys appID, appKey, appSign and userID; mPlatform is
         * left out.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> params = new HashMap<>(4);
            params.put("appID", mAppId);
            params.put("appKey", mAppKey);
            params.put("appSign", mAppSign);
            params.put("userID", mUserID);

            return params;
        }
    }
}
