/*
 * Loads ads for one placement. It picks the placement's ad unit, has that platform's adapter from
 * AdapterRepository load it, and takes the adapter's load and show callbacks. Each callback
 * becomes a Stats event and, when a listener is set, an IADListener call that carries the platform
 * name. Subclasses supply doAdapterLoad, load only reaches innerLoad when the adapter is not busy,
 * and reLoad retries with an exponential back-off. Load start times sit in a static map, keyed by
 * ad unit id and shared by all instances, so fill and fill-error stats can report how long a
 * request took.
 */
package com.minovex.adsdk.ad.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class MaxLoadStrategy implements
        LoadApi, Adapter.IAdLoadListener, Adapter.IAdShowListener, AppStatus.AppStatusListener {

    private static final String TAG = "ADSDK." + MaxLoadStrategy.class.getSimpleName();
    public PlacementAdUnit mPlacementAdUnit;
    /**
     * Static handler on the main looper, shared by every instance, so delayed retries from reLoad
     * run innerLoad on the main thread.
     */
    private final static Handler mReLoadHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps ad unit id to the wall-clock millis when innerLoad last started a load for it. It is
     * static, so instances using the same ad unit id overwrite each other's entry.
     */
    private final static Map<String, Long> mLoadTimeMap = new HashMap<>();
    protected IADListener mAdListener;
    /**
     * Set by checkLoadResult when a fill first reaches the listener and cleared at the start of
     * each innerLoad, so one load attempt announces onADLoaded at most once.
     */
    protected boolean isOnAdLoaded = false;
    /**
     * Back-off counter for reLoad: raised on each back-off retry and reset to zero by
     * onLoadSuccess.
     */
    private int retryAttempt;

    public PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }

    public MaxLoadStrategy(String placementId) {
        mPlacementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        // Registration makes the activity lifecycle callbacks below reach this object; the banner
        // subclass relies on them.
        AppStatus.getInstance().addAppStatusListener(this);
    }


    @Override
    public void setAdListener(IADListener adListener) {
        mAdListener = adListener;
    }


    /**
     * @return AdUnit  如果不为空，表示当前可以进行加载。
     * 当为null的时候，表示当前正在加载或者广告已经填充，无需再进行加载。
     */
    public AdUnit scheduleAdUnits() {
        // The scheduled unit is dereferenced without a check, so the placement must always yield
        // an ad unit here.
        AdUnit adUnit = mPlacementAdUnit.scheduleAdUnits();
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // canLoad false is treated as the adapter being busy loading, or already filled, for that
        // unit id.
        if (loadAdapter.canLoad(adUnit.getAdUnitId())) {
            // 广告不忙
            return adUnit;
        } else {
            //广告正忙
            return null;
        }
    }

    @Override
    public void load() {
        AdUnit adUnit = scheduleAdUnits();
        if (adUnit != null) {
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , adUnitId : " + adUnit.getAdUnitId());
            }
            // innerLoad schedules the ad unit again itself instead of reusing the one checked
            // above.
            innerLoad();
        } else {
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , is loading or fill just wait");
            }
        }
    }


    public void innerLoad() {
        AdUnit adUnit = mPlacementAdUnit.scheduleAdUnits();
        // The flag is reset before the background check, so even a refused load clears the
        // previous announcement.
        resetOnLoadedStatus();
        if (LogUtil.isShowLog()) {
            Log.d(TAG, "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
        }
        // A fresh request id is stored for this attempt. Both error paths below read it back with
        // getRequestId, so their stats match this request.
        StatsIdStore.get().updateRequestId(adUnit);

        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // The adapter is initialised before the background check, so it gets initialised even when
        // the load is then refused.
        AdapterRepository.get().doInitAdapter(adapter);

        // In the background the load is not attempted. It is reported through onLoadError (stats
        // and listener), and no start time is recorded, so that error's duration comes from any
        // older entry, or is 0.
        if (AppStatus.getInstance().isAppInBackground()) {
            onLoadError(adUnit.getAdUnitId(), StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), AdError.AdLoadFail.extra("app status in background"));
            return;
        }

        // Taken just before the adapter call; getLoadDuration subtracts it when the fill or error
        // arrives.
        mLoadTimeMap.put(adUnit.getAdUnitId(), System.currentTimeMillis());
        try {
            long startTime = System.currentTimeMillis();
            doAdapterLoad(adapter, adUnit);
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - startTime));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadError(adUnit.getAdUnitId(), StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), AdError.AdLoadFail.extra(e.getMessage()));
        }

    }


    /**
     * Issues the platform-specific request; the banner implementation passes this object as the
     * load listener, so results come back to onLoadSuccess and onLoadError.
     */
    protected abstract void doAdapterLoad(Adapter adapter, AdUnit adUnit);


    @Override
    public void onRewardedVideoCompleted(String adUnitId, String requestId, Bundle bundle) {
        Stats.statsADRewardCallbackReceived(adUnitId, requestId, bundle);
    }


    @Override
    public void onNetworkRequest(String adUnitId, String requestId) {
        Stats.statsNetworkRequest(adUnitId, requestId);
    }

    @Override
    public void onLoadSuccess(String adUnitId, String requestId) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onSuccess : " + adUnitId);
        }
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // A success ends a back-off run, so the next back-off retry waits 2 s again.
        retryAttempt = 0;
        // Banners report a duration of 0. Other types report the time since innerLoad's timestamp:
        // a start at 10000 ms and a fill at 12500 ms give 2500.
        Stats.statsADFill(adUnitId, requestId, adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adUnitId));
        checkLoadResult(adUnit);
    }

    private void checkLoadResult(AdUnit adUnit) {
        // With no listener set at fill time, the flag stays false, so a later fill can still
        // notify once a listener exists.
        if (isOnAdLoaded == false && adUnit != null && mAdListener != null) {
            isOnAdLoaded = true;
            mAdListener.onADLoaded(getPlatform(adUnit));
        }
    }

    private void resetOnLoadedStatus() {
        isOnAdLoaded = false;
    }


    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // The fill-error stat is only written for a non-null error, but the listener is told
        // either way, possibly with a null error.
        if (error != null) {
            Stats.statsADFillError(adUnitId, requestId, error, adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adUnitId));
        }
        if (mAdListener != null) {
            mAdListener.onError(getPlatform(adUnit), error);
        }
    }


    @Override
    public void onADShow(String adUnitId, String requestId, boolean bannerRefresh) {
        Stats.statsADShow(adUnitId, requestId);
        // Records per ad unit when it was shown, in StatsIdStore.
        StatsIdStore.get().updateShowTimestamp(adUnitId);
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (mAdListener != null) {
            mAdListener.onADShow(getPlatform(adUnit));
        }
    }

    @Override
    public void onADShowReceived(String adUnitId, String requestId, boolean bannerRefresh) {
        Stats.statsADShowCallBackReceived(adUnitId, requestId);
    }

    @Override
    public void onADClick(String adUnitId, String requestId) {
        Stats.statsADClick(adUnitId, requestId);
        if (mAdListener != null) {
            mAdListener.onADClick(getPlatform(DataRepository.get().getAdUnit(adUnitId)));
        }
    }

    @Override
    public void onADClose(String adUnitId, String requestId) {
        Stats.statsADClose(adUnitId, requestId);
        if (mAdListener != null) {
            mAdListener.onADClose(getPlatform(DataRepository.get().getAdUnit(adUnitId)));
        }
    }

    @Override
    public void onShowError(String adUnitId, AdError error) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // A show failure reaches the listener as onADClose, not as an error, so the caller's close
        // handling runs.
        if (mAdListener != null) {
            mAdListener.onADClose(getPlatform(adUnit));
        }
    }


    @Override
    public void onADAction(int action, String adUnitId, String reqId, Bundle extra) {
        // action 1 carries the ad revenue data
        if (1 == action) {
            Stats.statsMediationCallbackReceived(adUnitId, reqId, extra);

            // ad_value defaults to 0 when absent and is scaled by 1000: 0.0025 becomes 2.5. The
            // scaled value feeds both the impression stat and the LTV total.
            double adValue = extra.getDouble("ad_value", 0) * 1000;
            Stats.statsAdImpression(adUnitId, adValue, extra);
            LTVManager.get().increaseLTV(adValue);
        }
    }


    @Override
    public void onBackground() {

    }

    @Override
    public void onBackToForeground() {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * isBackOff false reloads at once. True waits 2^min(6, retryAttempt) seconds, so attempts 1, 2
     * and 3 wait 2, 4 and 8 s, and attempt 6 or later waits 64 s.
     */
    protected void reLoad(boolean isBackOff) {
        if (!isBackOff) {
            innerLoad();
        } else {
            retryAttempt++;
            long delayMills = TimeUnit.SECONDS.toMillis((long) Math.pow(2, (Math.min(6, retryAttempt))));
            // The posted lambda keeps this instance reachable until the delay runs out.
            mReLoadHandler.postDelayed(() -> innerLoad(), delayMills);
        }
    }

    @Override
    public AdUnit isReady(boolean isStatsRequest) {
        // The unit counts as ready only when its adapter reports a valid ad for the id. The
        // not-ready stat carries the placement id with a null unit id.
        AdUnit adUnit = mPlacementAdUnit.scheduleAdUnits();
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        if (loadAdapter.isValid(adUnit.getAdUnitId())) {

            if (isStatsRequest) {
                Stats.statsADReady(adUnit.getPlacementId(), adUnit.getAdUnitId(), true);
            }
            return adUnit;
        }
        if (isStatsRequest) {
            Stats.statsADReady(getPlacementId(), null, false);
        }
        return null;
    }


    @Override
    public void destroy() {


    }

    private long getLoadDuration(String adUnitId) {
        // Returns 0 when no start time was ever recorded for the id, for example when every load
        // so far was refused in the background.
        return mLoadTimeMap.containsKey(adUnitId) ? (System.currentTimeMillis() - mLoadTimeMap.get(adUnitId)) : 0;
    }

    public String getPlacementId() {
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        } else {
            return null;
        }
    }

    public AdUnit getValidShowAdUnit() {
        // Same readiness check as isReady, but without writing any stat.
        AdUnit adUnit = mPlacementAdUnit.scheduleAdUnits();
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        if (loadAdapter.isValid(adUnit.getAdUnitId())) {
            return adUnit;
        }
        return null;
    }

    private String getPlatform(AdUnit adUnit) {
        // Falls back to the UNKNOWN name when the unit or its platform is missing, so listeners
        // always get a non-null name.
        if (adUnit == null) {
            return Platform.UNKNOWN.name;
        }
        Platform platform = adUnit.getPlatform();
        if (platform == null) {
            return Platform.UNKNOWN.name;
        }
        return platform.name;
    }

    /**
     * The base strategy renders nothing; MaxBannerLoadApi overrides this one-argument show.
     */
    @Override
    public AdUnit show(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public AdUnit show() {
        return null;
    }
}
