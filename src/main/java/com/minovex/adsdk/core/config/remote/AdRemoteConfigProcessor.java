/*
 * Fetches the ad config for the current product, with headers and parameters built from
 * InitParameter, device data and user tag data. The returned config id decides whether the config
 * changed. A changed config is checked, written to the local file and its id stored; an unchanged
 * one is only handed back. Each outcome, including parse and IO failures thrown inside the mapping
 * step, ends in one listener callback.
 */
package com.minovex.adsdk.core.config.remote;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.bridge.AdUserTagData;
import com.minovex.adsdk.bridge.AdUserTagManager;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.PackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdRemoteConfigProcessor extends AbsRemoteConfigProcessor {

    private final String TAG = "AbsRemoteConfig_AdRemoteConfig";

    public AdRemoteConfigProcessor(InitParameter initParameter) {
        super(initParameter);
    }

    @Override
    File getLocalFile() {
        return new File(
                MediationConfigRepository.get().getAdConfigFilePath(getInitParameter().getContext()));
    }

    @Override
    Map<String, String> getRequestHeader() {
        Map<String, String> head = new HashMap<>();
        // For platform version 11, package com.example.app and version name 1.2 this gives
        // "Android/11 com.example.app/1.2".
        head.put("User-Agent",
                "Android/" + getInitParameter().getPlatformVersion() + " " + getInitParameter()
                        .getPackageName() + "/" + getInitParameter().getVersionName());
        return head;
    }

    @Override
    Map<String, String> getRequestParameter() {
        Map<String, String> parameter = new HashMap<>();
        // Sends the id of the config stored on this device, the same value request later compares
        // the response against.
        parameter.put("configId", getConfigId());
        parameter.put("appVersion", getInitParameter().getVersionName());
        parameter.put("country", getInitParameter().getCountry());
        parameter.put("adTestGroupId", getInitParameter().getGroupId());
        parameter.put("installTime", String.valueOf(getInitParameter().getInstallTime()));
        parameter.put("device", getInitParameter().getDevice());
        parameter.put("advertisingId", getInitParameter().getAdvertisingId());
        // The RAM value is truncated to int and left out of the request when it is zero or
        // negative.
        int deviceRAM = (int) PackageUtils.getDeviceRAM(getInitParameter().getContext());
        if (deviceRAM > 0) {
            parameter.put("ram", String.valueOf(deviceRAM));
        }
        parameter.put("osVersion", String.valueOf(PackageUtils.getDeviceOS()));
        AdUserTagData adUserTagData = AdUserTagManager.get().getAdUserTagData();
        parameter.put("mediaSource", adUserTagData.getMediaSource());
        parameter.put("campaignId", adUserTagData.getCampaignId());
        parameter.put("afStatus", adUserTagData.getAfStatus());
        parameter.put("adValue", adUserTagData.getAdValue());
        parameter.put("optimizeGoal", adUserTagData.getOptimizeGoal());
        parameter.put("optimizeModel", adUserTagData.getOptimizeModel());
        return parameter;
    }

    @SuppressLint("CheckResult")
    @Override
    public void request(GetRemoteConfigListener listener) {
        // No scheduler is set here, so the mapping and both callbacks run on whatever thread the
        // service's observable emits on.
        getAdRequestService()
                .getAdConfig(getProductionId(), getRequestHeader(), getRequestParameter())
                .map(s -> {
                    // Expects a top-level object with a "data" object that holds a string
                    // "configId". A missing key or malformed JSON throws JSONException, which the
                    // error callback reports with the parse code.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    String dataJsonStr = dataJson.toString();
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "getRemoteAdConfig: " + dataJsonStr);
                    }
                    String configId = dataJson.getString("configId");
                    RemoteConfig remoteConfig = new RemoteConfig();
                    remoteConfig.setData(dataJsonStr);
                    // Matching ids mean the server returned the config already on the device, so
                    // nothing is checked or written and the result is marked unchanged.
                    if (TextUtils.equals(
                            ConfigUtils.getConfigId(getInitParameter().getContext()),
                            configId)) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "getRemoteAdConfig not change, configId: "
                                    + configId);
                        }
                        remoteConfig.setChange(false);
                        return remoteConfig;
                    } else {
                        // Runs before anything is written, so if it throws, the old file and id
                        // stay in place.
                        CheckAdConfig.checkConfig(dataJson);
                        remoteConfig.setChange(true);
                        saveRemoteJsonToFile(dataJsonStr);
                        // The new id is stored only after the file is written. If the write fails,
                        // the old id remains and the next request sees the config as changed
                        // again.
                        ConfigUtils.setConfigId(getInitParameter().getContext(), configId);
                        return remoteConfig;
                    }
                })
                .subscribe(config -> {
                    // A null listener is allowed; the result or error is then dropped.
                    if (listener != null) {
                        listener.onSuccessInThread(config);
                    }
                }, e -> {
                    if (listener != null) {
                        listener.onFailInThread(getConfigError(e));
                    }
                });
    }

}
