/*
 * A single shared object routes ad requests by placement id: each call looks up the placement's
 * config in DataRepository, gets or creates one ad object for that id through getAd, and passes
 * load, show, pause, resume, destroy and listener calls on to it. init stores the config and posts
 * mediation setup to the main handler. Once the callback registered under
 * "task_key_app_enter_front" runs, it marks the object initialised and runs loads queued before
 * then, and only after that does it fetch remote config. Shared state is three plain
 * HashMap/ArrayList fields with no locking in this class: cached ad objects, last show times and
 * queued loads.
 */
package com.minovex.adsdk;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.ad.control.BannerAd;
import com.minovex.adsdk.ad.control.BaseAd;
import com.minovex.adsdk.ad.control.InterstitialAd;
import com.minovex.adsdk.ad.control.NativeAd;
import com.minovex.adsdk.ad.control.RewardedAd;
import com.minovex.adsdk.ad.control.SplashAd;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.core.config.remote.RemoteConfigError;
import com.minovex.adsdk.core.mediation.MediationManager;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinovexMixer {

    private static final String TAG = "ADSDK.Mixer";

    /**
     * Holds the last accepted show() time in milliseconds for each placement id. Only show() reads
     * or writes it, so showBanner and showNative are never throttled.
     */
    private final Map<String, Long> mShowTimeMap = new HashMap<>();

    /**
     * Set once by dealLoadCache and never cleared. load() checks it to choose between running a
     * request now and queueing it.
     */
    private volatile boolean isInit;
    /**
     * Created lazily by the first load() before init and drained in FIFO order by dealLoadCache.
     * It is not nulled afterwards.
     */
    private List<Runnable> mLoadCachedList;

    /**
     * Holds one ad object per placement id, keyed by id alone. The AdType used when the entry is
     * first created sticks, and later lookups return that object whatever type they pass.
     */
    private final Map<String, BaseAd> mAdCachedMap = new HashMap<>(2);

    /**
     * Not reassigned in this class, so show() always throttles at 1000 ms.
     */
    private long mShowInterval = 1000L;

    private MinovexMixer() {
    }

    /**
     * The holder class is initialised on the first get() call, and JVM class initialisation
     * guarantees exactly one instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final MinovexMixer INSTANCE = new MinovexMixer();
    }

    public static MinovexMixer get() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Returns the cached object, or else builds one for the type and caches it. A type outside the
     * five cases yields null and caches nothing, so every later call tries creation again and
     * callers must handle null.
     */
    private BaseAd getAd(AdType adType, String placementId) {
        BaseAd ad = null;
        if (mAdCachedMap.containsKey(placementId)) {
            return mAdCachedMap.get(placementId);
        } else {
            switch (adType) {
                case REWARDED:
                    ad = new RewardedAd(placementId);
                    break;
                case INTERSTITIAL:
                    ad = new InterstitialAd(placementId);
                    break;

                case BANNER:
                    ad = new BannerAd(placementId);
                    break;
                case NATIVE:
                    ad = new NativeAd(placementId);
                    break;
                case SPLASH:
                    ad = new SplashAd(placementId);
                    break;
                default:
                    break;
            }
            if (ad != null) {
                mAdCachedMap.put(placementId, ad);
            }
            return ad;
        }
    }

    /**
     * isInit is set before draining, so any load() call made while queued runnables run goes
     * straight to realLoad instead of growing the list being drained.
     */
    private void dealLoadCache() {
        isInit = true;
        // run every load request that came in before init finished
        while (mLoadCachedList != null && !mLoadCachedList.isEmpty()) {
            mLoadCachedList.remove(0).run();
        }
    }

    private void getRemoteConfig() {
        // Success needs no handling here. Failures are sent to Stats unless RemoteConfigError
        // classifies them as the config simply not being updated.
        AdConfigManager.get().getRemoteAdConfig(new AdConfigManager.AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult config) {
            }

            @Override
            public void onFail(Throwable e) {
                RemoteConfigError remoteConfigError = RemoteConfigError.generate(e);
                if (!remoteConfigError.isConfigNotUpdate()) {
                    Stats.statsConfigUpdateError(remoteConfigError.getErrorCode(), remoteConfigError.getErrorMessage());
                }
            }
        });
    }

    /**
     * A placement with no config is logged and the request is dropped; it is not queued for later.
     */
    private void realLoad(String placementId) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "load error not find config for placementId  : " + placementId);
            return;
        }
        AdType adType = unitConfig.getAdType();
        BaseAd ad = getAd(adType, placementId);
        if (ad != null) {
            ad.load();
        }
    }

    private void setABTestTag() {
        String abTestTag = DataRepository.get().getABTestTag();
        // A null or empty tag is turned into "" so the analytics property is always set, even to
        // an empty value.
        if (TextUtils.isEmpty(abTestTag)) {
            abTestTag = "";
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "setEventProperty: adAbTestTag = " + abTestTag);
        }
        AbCenterAnalyzeUtil.setEventProperty("adAbTestTag", abTestTag);
    }
    /*--------------------------------------All Public Op--------------------------------------------*/

    public void init(AdConfigResult config, IInitListener listener) {
        // Only exceptions from DataRepository.init and getMediation are caught here. The posted
        // lambda runs later on the main thread, outside this try.
        try {
            DataRepository.get().init(config);
            String mediation = DataRepository.get().getMediation();
            Utils.getMainHandler().post(() -> {
                MediationManager.get().initAdMediation(mediation);
                // Inside this callback, queued loads run before listener.onSuccess, so early load
                // requests have already started when the caller is told that init succeeded.
                // Remote config is fetched last.
                AdRelyTaskManager.getInstance().dealTask("task_key_app_enter_front", () -> {
                    setABTestTag();
                    TimeAnchorUtils.markInitSuccess();
                    Stats.statsCoreInit();
                    dealLoadCache();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    getRemoteConfig();
                });
                // This is called right after the task is registered and does not wait for the
                // callback above to run.
                MediationManager.get().initMediationAdapter();
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // The failure stats event and the onError callback are both posted only when a
            // listener was given. With a null listener the error is only printed.
            if (listener != null) {
                Utils.getMainHandler().post(() -> {
                    String message = e.getMessage();
                    Stats.statsCoreInitError(CheckAdConfig.SDK_INIT_ERROR_PARSE_CONFIG, message);
                    listener.onError(AdError.AdsdkInitFail.extra(message));
                });
            }
        }
    }


    /**
     * Returns an empty AdUnitInfo when the config is missing or the call is throttled. Otherwise
     * it wraps whatever the ad's show() returns, or null when no ad object could be made.
     */
    public AdUnitInfo show(String placementId, String position, String sceneName) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        // ignore repeated show calls for the same placement within mShowInterval
        if (mShowTimeMap.containsKey(placementId)) {
            long interval = System.currentTimeMillis() - mShowTimeMap.get(placementId);
            // The comparison is inclusive. With a previous show at t=0, a call at t=1000 gives
            // interval 1000 and is rejected, while t=1001 passes.
            if (interval <= mShowInterval) {
                LogUtil.i(TAG, "placementId : " + placementId + " show interval setting is  "
                        + mShowInterval + " ms, and now interval :" + interval);
                return new AdUnitInfo();
            }
        }
        // The timestamp is stored before the ad is looked up or shown, so a show that fails or
        // finds no ad still starts a new 1000 ms window.
        mShowTimeMap.put(placementId, System.currentTimeMillis());
        StatsIdStore.get().updatePositionAndShowId(placementId, position, sceneName);
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        return AdUnitInfo.generate((ad != null) ? ad.show() : null);
    }

    /**
     * Only BANNER placements are accepted; any other type returns an empty AdUnitInfo. Only the
     * position is updated, with no scene or show id, and there is no show-interval check.
     */
    public AdUnitInfo showBanner(String placementId, ViewGroup container, String position) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }
        AdType adType = unitConfig.getAdType();
        if (adType != AdType.BANNER) {
            return new AdUnitInfo();
        }
        StatsIdStore.get().updatePosition(placementId, position);
        BaseAd ad = getAd(adType, placementId);
        return AdUnitInfo.generate((ad != null) ? ad.show(container) : null);
    }


    /**
     * Accepts NATIVE or BANNER placements and renders into the given container. Unlike the other
     * methods, a missing config is logged only when LogUtil.isShowLog() is true.
     */
    public AdUnitInfo showNative(String placementId, ViewGroup container, String position, String sceneName) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            if (LogUtil.isShowLog()) {
                Log.e(TAG, "show error not find config for placementId  : " + placementId);
            }
            return new AdUnitInfo();
        }

        AdType adType = unitConfig.getAdType();
        if (adType != AdType.NATIVE && adType !=  AdType.BANNER) {
            return new AdUnitInfo();
        }
        StatsIdStore.get().updatePositionAndShowId(placementId, position, sceneName);
        BaseAd ad = getAd(adType, placementId);
        return AdUnitInfo.generate((ad != null) ? ad.show(container) : null);
    }

    /**
     * Before init, each call queues its own runnable, so two calls for one id produce two realLoad
     * runs once init completes.
     */
    public void load(String placementId) {
        if (isInit) {
            realLoad(placementId);
            return;
        }
        if (mLoadCachedList == null) {
            mLoadCachedList = new ArrayList<>();
        }
        mLoadCachedList.add(() -> realLoad(placementId));
    }


    /**
     * Updates the position, show id and scene as a side effect, even though it only queries. It
     * reports true when the ad's isReady() returns any non-null value.
     */
    boolean isReady(String placementId, String position, String sceneName) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "isReady error not find config for placementId  : " + placementId);
            return false;
        }
        StatsIdStore.get().updatePositionAndShowId(placementId, position, sceneName);
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        return (ad != null) ? ad.isReady() != null : false;
    }

    /**
     * Unlike isReady, this updates only the position. It is true when the ad's isValid() result is
     * non-null.
     */
    boolean isValid(String placementId, String position) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "isValid error not find config for placementId  : " + placementId);
            return false;
        }
        StatsIdStore.get().updatePosition(placementId, position);
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        return (ad != null) ? ad.isValid() != null : false;
    }

    /**
     * Returns null, not an empty AdUnitInfo, when the config or ad object is missing, so callers
     * must null-check. It wraps the same isValid() result that isValid tests.
     */
    AdUnitInfo getValidAdInfo(String placementId, String position) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "isValid error not find config for placementId  : " + placementId);
            return null;
        }
        StatsIdStore.get().updatePosition(placementId, position);
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad == null) {
            return null;
        }
        return  AdUnitInfo.generate(ad.isValid());
    }

    void pauseAd(String placementId) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "pause error not find config for placementId  : " + placementId);
            return;
        }
        // getAd may create and cache a new ad object just to pause it, when none existed for this
        // id.
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad != null) {
            ad.pause();
        }
    }

    void resumeAd(String placementId) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "resume error not find config for placementId  : " + placementId);
            return;
        }
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad != null) {
            ad.resume();
        }
    }

    void destroy(String placementId) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "destroy error not find config for placementId  : " + placementId);
            return;
        }
        // The destroyed object stays in mAdCachedMap, so later calls for this id get that same
        // instance back.
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Writes straight to DataRepository without checking that the placement has a config.
     */
    void setBannerSize(String placementId, BannerSize size) {
        DataRepository.get().setBannerSize(placementId, size);
    }

    void setLayoutResId(String placementId, int layoutResId) {
        DataRepository.get().setLayoutResId(placementId, layoutResId);
    }

    /**
     * Applies to ads globally through AdMute, not to one placement.
     */
    void muteAd(boolean mute){
        AdMute.muteAd(mute);
    }

    void registerListener(String placementId, IADListener listener) {
        // Passing null counts as unregistering, which clears the ad's listener through
        // unRegisterListener.
        if (listener == null) {
            unRegisterListener(placementId);
            return;
        }
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad != null) {
            ad.setAdListener(listener);
        }
    }

    void unRegisterListener(String placementId) {
        PlacementAdUnit unitConfig = DataRepository.get().getPlacementAdUnit(placementId);
        if (unitConfig == null) {
            Log.e(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }
        BaseAd ad = getAd(unitConfig.getAdType(), placementId);
        if (ad != null) {
            // The listener is cleared by setting null on the cached ad. The log message above
            // reuses the register wording.
            ad.setAdListener(null);
        }
    }

}
