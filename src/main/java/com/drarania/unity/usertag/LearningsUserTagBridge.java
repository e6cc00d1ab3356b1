/*
 * Static bridge that Unity calls to drive LearningsUserTag. Every public method posts its work
 * through runOnUiThread onto UnityPlayer.currentActivity. Calls made off the UI thread are
 * therefore queued in call order. init must come first: it sets ad-value storage keys, builds init
 * parameters from BridgeSettings and registers an update listener. On each update, the listener
 * turns UserTagData into JSON through getUserTagDataJson and sends it back to Unity.
 */
package com.drarania.unity.usertag;

import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.data.AfData;
import com.drarania.usertag.data.BaseTagData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceRamTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.data.tag.OptCateTag;
import com.drarania.usertag.data.tag.OptTag;
import com.drarania.usertag.processor.inner.AdValueTagProcessor;
import com.drarania.usertag.util.GsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打通Unity和Android的自定义标签能力：
 * <ul>
 * <li>添加自定义标签</li>
 * <li>添加自定义列表标签</li>
 * <li>移除自定义标签</li>
 * <li>设置userId</li>
 * <li>打开debug窗口</li>
 * </ul>
 */
public class LearningsUserTagBridge {

    /**
     * 添加自定义列表标签
     *
     * @param key   标签key
     * @param value 标签值，Json数组格式，例如[&quot;r&quot;, ...]
     */
    public static void addLocalListTag(String key, String value) {
        // Parsing and the empty check run on the calling thread; a null or empty result returns
        // without posting anything.
        List values = GsonUtils.fromJson(value);
        if (values == null || values.isEmpty()) {
            return;
        }
        runOnUiThread(() -> LearningsUserTag.addLocalTag(key, values));
    }

    /**
     * 添加自定义标签
     *
     * @param key   标签key
     * @param value 标签值
     */
    public static void addLocalTag(String key, String value) {
        // Key and value pass through unchecked.
        runOnUiThread(() -> LearningsUserTag.addLocalTag(key, value));
    }

    /**
     * UserTagData转Json String
     *
     * @param data UserTagData
     * @return JSON String
     */
    private static String getUserTagDataJson(UserTagData data) {
        // Builds innerTagData with eight name/value objects, scalar fields and an afData object,
        // plus four top-level maps for local and remote plain and list tags.
        try {
            JSONObject root = new JSONObject();
            JSONObject innerTagDataJson = new JSONObject();
            UserTagData.InnerTagData inner = data.getInnerTagData();
            JSONObject countryDataJson = new JSONObject();
            BaseTagData countryData = inner.getCountryData();
            // Each cast assumes the tag type its getter returns; a wrong type or a null here falls
            // into the catch and discards the whole payload, not just this field.
            countryDataJson.put("name", ((CountryTag) countryData.getTag()).getName());
            countryDataJson.put("value", countryData.getValue());
            JSONObject mediaSourceDataJson = new JSONObject();
            BaseTagData mediaSourceData = inner.getMediaSourceData();
            mediaSourceDataJson.put("name", ((MediaSourceTag) mediaSourceData.getTag()).getName());
            mediaSourceDataJson.put("value", mediaSourceData.getValue());
            JSONObject optCategoryDataJson = new JSONObject();
            BaseTagData optCategoryData = inner.getOptCateData();
            optCategoryDataJson.put("name", ((OptCateTag) optCategoryData.getTag()).getName());
            optCategoryDataJson.put("value", optCategoryData.getValue());
            JSONObject optDataJson = new JSONObject();
            BaseTagData optData = inner.getOptData();
            optDataJson.put("name", ((OptTag) optData.getTag()).getName());
            optDataJson.put("value", optData.getValue());
            JSONObject adValueJson = new JSONObject();
            BaseTagData adValueData = inner.getAdValueData();
            adValueJson.put("name", ((AdValueTag) adValueData.getTag()).getName());
            adValueJson.put("value", adValueData.getValue());
            JSONObject deviceRamDataJson = new JSONObject();
            BaseTagData deviceRamData = inner.getDeviceRamData();
            deviceRamDataJson.put("name", ((DeviceRamTag) deviceRamData.getTag()).getName());
            deviceRamDataJson.put("value", deviceRamData.getValue());
            JSONObject deviceResolutionDataJson = new JSONObject();
            BaseTagData deviceResolutionData = inner.getDeviceResolutionData();
            deviceResolutionDataJson.put("name", ((DeviceResolutionTag) deviceResolutionData.getTag()).getName());
            deviceResolutionDataJson.put("value", deviceResolutionData.getValue());
            JSONObject deviceCategoryDataJson = new JSONObject();
            BaseTagData deviceCategoryData = inner.getDeviceCategoryData();
            deviceCategoryDataJson.put("name", ((DeviceCategoryTag) deviceCategoryData.getTag()).getName());
            deviceCategoryDataJson.put("value", deviceCategoryData.getValue());
            JSONObject afDataJson = new JSONObject();
            AfData afData = inner.getAfData();
            afDataJson.put("mediaSource", afData.getMediaSource());
            afDataJson.put("afStatus", afData.getAfStatus());
            afDataJson.put("campaignId", afData.getCampaignId());
            afDataJson.put("campaignName", afData.getCampaignName());
            afDataJson.put("adSetId", afData.getAdSetId());
            // The full attribution map is nested as its own object under allData.
            afDataJson.put("allData", new JSONObject(afData.getAllData()));
            innerTagDataJson.put("countryData", countryDataJson);
            innerTagDataJson.put("mediaSourceData", mediaSourceDataJson);
            innerTagDataJson.put("optCateData", optCategoryDataJson);
            innerTagDataJson.put("optData", optDataJson);
            innerTagDataJson.put("adValueData", adValueJson);
            innerTagDataJson.put("deviceRamData", deviceRamDataJson);
            innerTagDataJson.put("deviceResolutionData", deviceResolutionDataJson);
            innerTagDataJson.put("deviceCategoryData", deviceCategoryDataJson);

            innerTagDataJson.put("livingDay", inner.getLivingDay());
            innerTagDataJson.put("firstAppVersion", inner.getFirstAppVersion());
            innerTagDataJson.put("firstInstallTime", inner.getFirstInstallTime());
            innerTagDataJson.put("optimizeGoal", inner.getOptimizeGoal());
            innerTagDataJson.put("optimizeModel", inner.getOptimizeModel());
            innerTagDataJson.put("uaAdContentTag", inner.getUaAdContentTag());
            innerTagDataJson.put("osVersion", inner.getOsVersion());
            innerTagDataJson.put("afData", afDataJson);

            root.put("innerTagData", innerTagDataJson);
            // Local and remote tags are each split into plain and list maps, giving four sibling
            // keys beside innerTagData.
            root.put("localTagData", new JSONObject(data.getLocalTagData().getAllTagData()));
            root.put("localListTagData", new JSONObject(data.getLocalTagData().getAllListTagData()));
            root.put("remoteTagData", new JSONObject(data.getRemoteTagData().getAllTagData()));
            root.put("remoteListTagData", new JSONObject(data.getRemoteTagData().getAllListTagData()));
            // Resulting shape, for example
            // {"innerTagData":{"countryData":{"name":...,"value":...},...,"afData":{...}},"localTagData":{...},"localListTagData":{...},"remoteTagData":{...},"remoteListTagData":{...}}.
            return root.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure yields "{}", so the listener still sends a parsable JSON string to
            // Unity.
            return "{}";
        }
    }

    /**
     * 初始化
     */
    public static void init() {
        runOnUiThread(() -> {
            // Both keys are set inside the same UI-thread task, before LearningsUserTag.init is
            // called.
            AdValueTagProcessor.setAdValueTagKey("sp_key_ad_value_tag_unity");
            AdValueTagProcessor.setAdInterEcpmKey("sp_key_ad_inter_ecpm_unity");

            // BridgeSettings values are read when the task runs on the UI thread, not when init
            // was called from Unity.
            UserTagInitParameter customParam = new UserTagInitParameter.Builder(UnityPlayer.currentActivity)
                    .setProductionId(BridgeSettings.getProductionId())
                    .setLearningsId(BridgeSettings.getLearningsId())
                    .setInstallTime(BridgeSettings.getInstallTime())
                    .setDebug(BridgeSettings.isDebug())
                    .setShowLog(BridgeSettings.isShowLog())
                    .build();
            LearningsUserTag.init(customParam);

            // Registered after init, inside the same task; this runs once per init call.
            LearningsUserTag.addUserTagUpdateListener(userTagData -> {
                // The first two arguments must match a GameObject name and a method name in the
                // Unity scene, or the message is not delivered.
                UnityPlayer.UnitySendMessage("UserTagDataReceiver", "UpdateUserTagData", getUserTagDataJson(userTagData));
            });
        });
    }

    /**
     * 打开自定义标签调试窗口
     */
    public static void openDebugView() {
        runOnUiThread(() -> LearningsUserTag.openDebugView(UnityPlayer.currentActivity));
    }

    /**
     * 移除自定义标签
     *
     * @param key 标签key
     */
    public static void removeLocalTag(String key) {
        runOnUiThread(() -> LearningsUserTag.removeLocalTag(key));
    }

    /**
     * All bridge work funnels through here; if UnityPlayer.currentActivity is null, the call
     * throws NullPointerException on the caller's thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public static void setAfData(String afDataJson) {
        runOnUiThread(() -> {
            try {
                // Flattens a JSON object into Map<String,String>: optString turns non-string
                // values into text, so {"n":3,"s":"x"} becomes n→"3", s→"x".
                JSONObject jsonObject = new JSONObject(afDataJson);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }
                LearningsUserTag.setAfData(map);
            } catch (Throwable throwable) {
                // A malformed string is reported here on the UI thread and leaves the attribution
                // data unchanged, since setAfData is never reached.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 设置user id
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        // The user id is passed on as given, with no empty check.
        runOnUiThread(() -> LearningsUserTag.setUserId(userId));
    }
}
