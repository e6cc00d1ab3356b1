/*
 * Provides the shared load and callback logic for an ad placement. load() keeps the ad units whose
 * platform adapter says they can load, and innerLoad starts each of them through the subclass's
 * doAdapterLoad. The adapter's load and show callbacks land in the listener methods here, which
 * record stats and pass platform names on to the IADListener set by setAdListener. The
 * isOnAdLoaded flag lets onADLoaded fire at most once per load round, and mLoadTimeMap keeps each
 * unit's request start time so fill and error stats can report a duration. reLoad schedules
 * retries on a main-looper handler with growing delays, and destroy drops any retries still
 * pending.
 */
package com.minovex.adsdk.ad.strategy;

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
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class MaxLoadStrategy implements LoadApi, Adapter.IAdLoadListener, Adapter.IAdShowListener, AppStatus.AppStatusListener {

    private static final String TAG = "ADSDK.MaxStrategy";
    /**
     * Retries are posted to the main looper, so the delayed innerLoad runs on the main thread;
     * destroy() clears every pending callback here.
     */
    private final Handler mReLoadHandler = new Handler(Looper.getMainLooper());
    /**
     * Start time per ad unit id, overwritten on each innerLoad; a unit with no entry reports a
     * duration of 0.
     */
    private final Map<String, Long> mLoadTimeMap = new HashMap<>();
    /**
     * Consecutive retry count per ad unit id. It grows the backoff in reLoad and is set back to 0
     * when the unit fills.
     */
    private final Map<String, Integer> mRetryAttemptMap = new HashMap<>();
    public PlacementAdUnit mPlacementAdUnit;
    protected IADListener mAdListener;
    /**
     * True once onADLoaded has been delivered in the current load round, so later fills from the
     * same round stay silent.
     */
    protected boolean isOnAdLoaded = false;

    public MaxLoadStrategy(String placementId) {
        // Registers for app status callbacks; the banner subclass relies on the activity callbacks
        // to pause, resume and destroy.
        this.mPlacementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        AppStatus.getInstance().addAppStatusListener(this);
    }

    private void checkLoadResult(AdUnit adUnit) {
        // Only the first fill after a reset notifies. If no listener is set, the flag stays false,
        // so a later fill can still notify.
        if (isOnAdLoaded || adUnit == null) return;
        if (mAdListener != null) {
            isOnAdLoaded = true;
            mAdListener.onADLoaded(getPlatform(adUnit));
        }
    }

    private long getLoadDuration(String adUnitId) {
        if (mLoadTimeMap.containsKey(adUnitId)) {
            // Milliseconds since the last recorded start; for example, started at 1000 and now
            // 3500 gives 2500.
            return System.currentTimeMillis() - mLoadTimeMap.get(adUnitId);
        } else {
            return 0;
        }
    }

    /**
     * Name handed to listener callbacks; a null unit or a null platform both yield the UNKNOWN
     * name.
     */
    private String getPlatform(AdUnit adUnit) {
        if (adUnit == null) {
            return Platform.UNKNOWN.name;
        }
        Platform platform = adUnit.getPlatform();
        if (platform == null) {
            return Platform.UNKNOWN.name;
        }
        return platform.name;
    }

    private void resetOnLoadedStatus() {
        isOnAdLoaded = false;
    }

    /**
     * Drops the pending retries. The listener stays, since the same strategy serves the placement
     * after a destroy: a banner destroyed with its activity is shown in the next one.
     */
    @Override
    public void destroy() {
        mReLoadHandler.removeCallbacksAndMessages(null);
    }

    public PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }

    public String getPlacementId() {
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        }
        return null;
    }

    /**
     * Returns the first unit, in the placement's current order, whose adapter reports a valid ad.
     * Because onLoadSuccess re-sorts by price, this favours the highest-priced filled unit.
     */
    public AdUnit getValidShowAdUnit() {
        for (AdUnit adUnit : mPlacementAdUnit.getAdUnits()) {
            Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            if (loadAdapter.isValid(adUnit.getAdUnitId())) {
                return adUnit;
            }
        }
        return null;
    }

    /**
     * 全部load时候，状态只更新一次，要是更新一次，会重复回调loaded
     */
    public void innerLoad(List<AdUnit> adUnitList) {
        // Reset once before the loop, and each unit is loaded with false, so only the first fill
        // of the whole batch triggers onADLoaded.
        resetOnLoadedStatus();
        for (AdUnit adUnit : adUnitList) {
            innerLoad(adUnit, false);
        }
    }

    @Override
    public AdUnit isReady() {
        // Same check as isValid(), but this one also reports a ready stat.
        return isReady(true);
    }

    @Override
    public AdUnit isValid() {
        return isReady(false);
    }

    @Override
    public void load() {
        List<AdUnit> adUnits = new ArrayList<>();
        for (AdUnit adUnit : mPlacementAdUnit.getAdUnits()) {
            Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            // Units whose adapter refuses are skipped; if none remain, load() only logs and
            // returns.
            if (loadAdapter.canLoad(adUnit.getAdUnitId())) {
                adUnits.add(adUnit);
            }
        }
        if (adUnits.isEmpty()) {
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , is loading or fill just wait");
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , adUnitList : " + adUnits.size());
        }
        innerLoad(adUnits);
    }

    @Override
    public void onADAction(int action, String adUnitId, String requestId, Bundle data) {
        // Action 1 is handled as an impression, feeding both the stats and the revenue tracking;
        // other actions are ignored.
        if (1 == action) {
            Stats.statsMediationCallbackReceived(adUnitId, requestId, data);
            AdRevenueManager.get().onAdImpression(adUnitId, data);
        }
    }

    @Override
    public void onADClick(String adUnitId, String requestId, Bundle data) {
        Stats.statsADClick(adUnitId, requestId, data);
        if (mAdListener != null) {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            mAdListener.onADClick(getPlatform(adUnit));
        }
    }

    @Override
    public void onADClose(String adUnitId, String requestId, Bundle data) {
        Stats.statsADClose(adUnitId, requestId, data);
        if (mAdListener != null) {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            mAdListener.onADClose(getPlatform(adUnit));
        }
    }

    @Override
    public void onADShow(String adUnitId, String requestId, boolean isBiddingAd) {
        Stats.statsADShow(adUnitId, requestId);
        StatsIdStore.get().updateShowTimestamp(adUnitId);
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (mAdListener != null) {
            mAdListener.onADShow(getPlatform(adUnit));
        }
    }

    @Override
    public void onADShowReceived(String adUnitId, String requestId, boolean isBiddingAd, Bundle data) {
        Stats.statsADShowCallBackReceived(adUnitId, requestId, data);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onBackToForeground() {

    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        //banner 不计加载时长
        if (null != error) {
            // Banners report a duration of 0. Error stats are sent only for a non-null error, but
            // the listener below is notified either way.
            Stats.statsADFillError(adUnitId, requestId, error, adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adUnitId));
        }
        if (mAdListener != null) {
            mAdListener.onError(getPlatform(adUnit), error);
        }
    }

    @Override
    public void onLoadSuccess(String adUnitId, String requestId, Bundle data) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onSuccess : " + adUnitId);
        }
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        //重置重试次数
        mRetryAttemptMap.put(adUnitId, 0);
        //banner 不计加载时长
        long adLoadDuration = adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adUnitId);
        Stats.statsADFill(adUnitId, requestId, adLoadDuration, data);
        //check on ad loaded
        checkLoadResult(adUnit);
        //更新广告源信息
        adUnit.updateFillAdData(data);
        //如果当前的广告源有 ecpm，则对全部的广告源 ecpm 排序，填充顺序展示
        if (adUnit.getEcpm() > 0) {
            // The re-sort decides which unit getValidShowAdUnit returns first.
            mPlacementAdUnit.sortAdUnitByPrice();
        }
        //impr 数据提取
        AdRevenueManager.get().onAdFill(adUnitId);
    }

    @Override
    public void onNetworkRequest(String adUnitId, String requestId) {
        Stats.statsNetworkRequest(adUnitId, requestId);
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId, String requestId, Bundle data) {
        Stats.statsADRewardCallbackReceived(adUnitId, requestId, data);
    }

    @Override
    public void onShowError(String adUnitId, String requestId, AdError error, Bundle data) {
        // Show error stats need the data bundle; the listener is told either way, as a close,
        // through the two-argument onShowError.
        if (data != null) {
            Stats.statsADShowError(adUnitId, requestId, data);
        }
        onShowError(adUnitId, error);
    }

    @Override
    public void pause() {
    }

    /**
     * Retryable attempts schedular
     */
    protected void reLoad(String adUnitId, boolean isRetryable) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // A non-retryable reload runs at once and resets the loaded flag, without touching the
        // retry count.
        if (!isRetryable) {
            innerLoad(adUnit, true);
            return;
        }
        Integer retryAttemptObject = mRetryAttemptMap.get(adUnitId);
        int retryAttempt = retryAttemptObject == null ? 0 : retryAttemptObject;
        retryAttempt++;
        mRetryAttemptMap.put(adUnitId, retryAttempt);
        //延迟 2^n 秒，最多 64 秒
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The retry resets the loaded flag, so a fill from the retry can notify the listener
        // again.
        mReLoadHandler.postDelayed(() -> innerLoad(adUnit, true), delayMillis);
    }

    @Override
    public void resume() {
    }

    @Override
    public void setAdListener(IADListener adListener) {
        this.mAdListener = adListener;
    }

    @Override
    public AdUnit show() {
        return null;
    }

    /**
     * When no unit is ready, the stat carries the placement id and a null ad unit id.
     */
    public AdUnit isReady(boolean shouldReportStats) {

        AdUnit adUnit = getValidShowAdUnit();
        boolean isReady = adUnit != null;

        if (shouldReportStats) {
            String placementId = (isReady ? adUnit.getPlacementId() : getPlacementId());
            String adUnitId = (isReady ? adUnit.getAdUnitId() : null);
            Stats.statsADReady(placementId, adUnitId, isReady);
        }
        return adUnit;
    }

    @Override
    public AdUnit show(ViewGroup container) {
        return null;
    }

    /**
     * A show failure reaches the listener as onADClose, not as an error.
     */
    public void onShowError(String adUnitId, AdError error) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (mAdListener != null) {
            mAdListener.onADClose(getPlatform(adUnit));
        }
    }

    /**
     * Subclass hook that starts the platform request; any Throwable it raises is caught in
     * innerLoad and reported as a load error.
     */
    protected abstract void doAdapterLoad(Adapter adapter, AdUnit adUnit);

    protected void innerLoad(AdUnit adUnit, boolean resetOnAdLoadStatus) {
        if (resetOnAdLoadStatus) {
            resetOnLoadedStatus();
        }
        if (LogUtil.isShowLog()) {
            Log.d(TAG, "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
        }
        // A new request id is stored first, so the background and exception paths below can look
        // it up for their error stats.
        StatsIdStore.get().updateRequestId(adUnit);
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        AdapterRepository.get().doInitAdapter(loadAdapter);
        //应用退到后台不执行load
        if (AppStatus.getInstance().isAppInBackground()) {
            String requestId = StatsIdStore.get().getRequestId(adUnit.getAdUnitId());
            onLoadError(adUnit.getAdUnitId(), requestId, AdError.AdLoadFail.extra("app status in background"));
            return;
        }
        //记录加载广告的开始时间
        mLoadTimeMap.put(adUnit.getAdUnitId(), System.currentTimeMillis());
        try {
            long startTime = System.currentTimeMillis();
            doAdapterLoad(loadAdapter, adUnit);
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - startTime));
            }
        } catch (Throwable throwable) {
            // Any exception from the subclass becomes an AdLoadFail carrying its message,
            // following the same path as an adapter error.
            throwable.printStackTrace();
            String requestId = StatsIdStore.get().getRequestId(adUnit.getAdUnitId());
            onLoadError(adUnit.getAdUnitId(), requestId, AdError.AdLoadFail.extra(throwable.getMessage()));
        }
    }
}
