/*
 * Holds one rule from the domain config list: the conditions (version, device category, RAM, media
 * source, living days, OS version, country, campaign) and the config file to use when they match.
 * Instances come only from fromJson, since the constructor is private. AdLocalConfigProcessor
 * passes these objects to MinVersionCompare for matching.
 */
package com.minovex.adsdk.core.config.parse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUserDomain {

    private String minVersion; // 最小版本号
    private String domainName;
    private String hasAdIdentify;

    private int minVersionNumber; // 最小版本号
    private String deviceCategory; // 设备类型
    private String assetConfigFileName; // 对应配置文件名称

    private List<String> rams; // 设备内存
    private List<String> mediaSources; // 推广渠道
    private List<String> livingDays; // 注册天数
    private List<String> osVersions; // 系统版本

    private List<String> countries; //国家
    private List<String> campaignIds;// 推广活动id

    private AdUserDomain() {

    }

    public static AdUserDomain fromJson(JSONObject json) throws JSONException {
        AdUserDomain adUserDomain = new AdUserDomain();

        // optString turns absent string keys into empty strings, so these string getters return an
        // empty string for a missing key.
        adUserDomain.minVersion = json.optString("minVersion");
        adUserDomain.domainName = json.optString("domainName");
        adUserDomain.deviceCategory = json.optString("deviceCategory");
        adUserDomain.hasAdIdentify = json.optString("hasAdIdentify");

        // An absent minVersionNumber reads as 0.
        adUserDomain.minVersionNumber = json.optInt("minVersionNumber");
        // RAM values are read from the osRams key, not from a key named rams.
        adUserDomain.rams = parseJSONArrayToStrList(json.optJSONArray("osRams"));
        // configFileName is the one required key; without it fromJson throws a JSONException,
        // which sends the whole domain lookup to the global config.
        adUserDomain.assetConfigFileName = json.getString("configFileName");
        adUserDomain.mediaSources = parseJSONArrayToStrList(json.optJSONArray("mediaSources"));
        adUserDomain.livingDays = parseJSONArrayToStrList(json.optJSONArray("livingDays"));
        adUserDomain.osVersions = parseJSONArrayToStrList(json.optJSONArray("osVersions"));
        adUserDomain.countries = parseJSONArrayToStrList(json.optJSONArray("countries"));
        adUserDomain.campaignIds = parseJSONArrayToStrList(json.optJSONArray("campaignIds"));

        return adUserDomain;
    }

    /**
     * Returns an empty list, never null, for an absent or empty array, so the list getters never
     * yield null after fromJson; each element is read with getString.
     */
    private static List<String> parseJSONArrayToStrList(JSONArray arr) throws JSONException {
        List<String> list = new ArrayList<>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    @Nullable
    public List<String> getLivingDays() {
        return livingDays;
    }

    @NonNull
    public String getAssetConfigFileName() {
        return assetConfigFileName;
    }

    public List<String> getOsVersions() {
        return osVersions;
    }

    public List<String> getRams() {
        return rams;
    }

    @Nullable
    public List<String> getMediaSources() {
        return mediaSources;
    }

    @Nullable
    public List<String> getCountries() {
        return countries;
    }

    @Nullable
    public List<String> getCampaignIds() {
        return campaignIds;
    }

    @Nullable
    public String getMinVersion() {
        return minVersion;
    }

    @Nullable
    public String getDeviceCategory() {
        return deviceCategory;
    }

    @Nullable
    public String getDomainName() {
        return domainName;
    }

    public int getMinVersionNumber() {
        return minVersionNumber;
    }

    @Nullable
    public String getHasAdIdentify() {
        return hasAdIdentify;
    }
}
