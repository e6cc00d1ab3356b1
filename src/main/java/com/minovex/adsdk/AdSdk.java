/*
 * Static facade of the SDK. init sets up stats, activity tracking and user tags, parses the keys
 * JSON into an InitParameter, reads the local ad config and hands it to MinovexMixer. Every other
 * call forwards one-to-one to the MinovexMixer singleton. AppStatus.init runs before the config
 * steps, so activity tracking starts even when the config later fails.
 */
package com.minovex.adsdk;

import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.bridge.AdUserTagManager;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.utils.SdkInitParameterCheckUtils;

import org.json.JSONObject;

/**
 * The SDK's entry for the host app: init once, from the app's start or its first activity, then
 * the ad calls, which go to MinovexMixer.
 */
public class AdSdk {

    /**
     * keysConfig is the JSON of the SDK's keys: "productionId" and "baseUrl" of the config
     * server, and "localDomainConfigPath", the asset folder of the ad configs ("" for the root).
     * isRelease is the default of the log switch and isOnline of the test mode switch; a release
     * build must pass both true. A config that the checks refuse ends in onError.
     */
    public static void init(Application app, String keysConfig, boolean isRelease, boolean isOnline,
                            IInitListener initListener, IEventListener eventListener,
                            boolean isUseDefaultKey, String extensionMap) {
        // AdDebugUtil receives every argument first; the InitParameter below reads the resulting
        // log switch back through LogUtil.isShowLog.
        AdDebugUtil.init(app, keysConfig, isRelease, isOnline, initListener, eventListener, isUseDefaultKey, extensionMap);
        SdkInitParameterCheckUtils.check(app, !isRelease, isOnline);
        Stats.setEventListener(eventListener);
        AppStatus.getInstance().init(app);
        AdUserTagManager.get().init();
        AdConfigResult config;
        // Any exception while parsing the keys, reading the local config, running the LTV
        // migration or starting the UAC init ends init here. It is reported to stats and, when a
        // listener was given, to onError; MinovexMixer.init and the user tag observer are then
        // skipped.
        try {
            // Malformed JSON throws here; missing keys do not, since optString gives "" for them.
            JSONObject keys = new JSONObject(keysConfig);
            InitParameter initParameter = new InitParameter(app, keys.optString("productionId"), keys.optString("baseUrl"));
            initParameter.setShowLog(LogUtil.isShowLog());
            initParameter.setLocalDomainConfigPath(keys.optString("localDomainConfigPath"));
            config = AdConfigManager.get().getLocalAdConfig(initParameter);
            LTVManager.get().migration();
            AdConfigManager.get().initUac(initParameter);
        } catch (Exception e) {
            Stats.statsCoreInitError(CheckAdConfig.SDK_INIT_ERROR_CHECK_CONFIG, e.getMessage());
            if (initListener != null) {
                initListener.onError(AdError.AdsdkInitFail.extra(e.getMessage()));
            }
            return;
        }
        // onSuccess is not called in this method; the listener is handed to MinovexMixer along
        // with the config, and only a config read without an exception gets this far.
        MinovexMixer.get().init(config, initListener);
        // Each change of the ad user tags makes the config manager update the ad config; this is
        // registered last, after the mixer already holds a config.
        AdUserTagManager.get().observeAdUserTagChange(() -> AdConfigManager.get().updateAdConfig());
    }

    /**
     * Loads made before init has ended wait for it.
     */
    public static void load(String placementId) {
        MinovexMixer.get().load(placementId);
    }

    /**
     * Shows an interstitial or rewarded ad; the result is empty when none shows.
     */
    public static AdUnitInfo show(String placementId, String position, String sceneName) {
        return MinovexMixer.get().show(placementId, position, sceneName);
    }

    public static AdUnitInfo showBanner(String placementId, ViewGroup container, String position) {
        return MinovexMixer.get().showBanner(placementId, container, position);
    }

    public static AdUnitInfo showNative(String placementId, ViewGroup container, String position, String sceneName) {
        return MinovexMixer.get().showNative(placementId, container, position, sceneName);
    }

    public static boolean isReady(String placementId, String position, String sceneName) {
        return MinovexMixer.get().isReady(placementId, position, sceneName);
    }

    public static boolean isValid(String placementId, String position) {
        return MinovexMixer.get().isValid(placementId, position);
    }

    public static AdUnitInfo getValidAdInfo(String placementId, String position) {
        return MinovexMixer.get().getValidAdInfo(placementId, position);
    }

    public static void pauseAd(String placementId) {
        MinovexMixer.get().pauseAd(placementId);
    }

    public static void resumeAd(String placementId) {
        MinovexMixer.get().resumeAd(placementId);
    }

    public static void destroy(String placementId) {
        MinovexMixer.get().destroy(placementId);
    }

    public static void setBannerSize(String placementId, BannerSize size) {
        MinovexMixer.get().setBannerSize(placementId, size);
    }

    public static void setLayoutResId(String placementId, int layoutResId) {
        MinovexMixer.get().setLayoutResId(placementId, layoutResId);
    }

    public static void muteAd(boolean mute) {
        MinovexMixer.get().muteAd(mute);
    }

    public static void registerListener(String placementId, IADListener listener) {
        MinovexMixer.get().registerListener(placementId, listener);
    }

    public static void unRegisterListener(String placementId) {
        MinovexMixer.get().unRegisterListener(placementId);
    }
}
