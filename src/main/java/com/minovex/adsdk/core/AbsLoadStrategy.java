/*
 * Drives ad loading for one placement: the constructor fetches the placement's configuration,
 * wraps it in cache, load and listener conditions, and subscribes to app foreground and background
 * changes. load() asks the load condition for ad units, and innerLoad starts each one through its
 * platform adapter after recording a request id and start time. Adapter callbacks report
 * statistics, update lifetime value and forward events to the listener condition; a load error
 * asks for the units scheduled after the failed one and loads them in turn. A repeating autoload
 * on the main thread reloads while allowed, stops when the app goes to background and restarts in
 * foreground.
 */
package com.minovex.adsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.condition.AdCacheCondition;
import com.minovex.adsdk.core.condition.AdListenerCondition;
import com.minovex.adsdk.core.condition.AdLoadCondition;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.BiddingUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * tag ADSDK.AbsLoadStrategy
 * <p>
 *
 * requirement
 * <p>
 * 1 broadcast event to AdListener
 * 2 broadcast event to Stats
 * 3 auto re-loadAd when loaded error based on pluggable strategy
 * 4 auto load ad periodically from configuration
 */
public abstract class AbsLoadStrategy implements LoadApi,
        Adapter.IAdLoadListener, Adapter.IAdShowListener,
        AppStatus.AppStatusListener {
    private static final String TAG = "ADSDK.AbsLoadStrategy";
    /**
     * Static and bound to the main looper, so every strategy posts its autoload to the main thread
     * through one handler; each instance removes only its own runnable.
     */
    private static final Handler mAutoLoadHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread and reposts itself through startAutoLoad whether or not a load
     * happened, so the cycle continues until stopAutoLoad or a background event removes it.
     */
    private final Runnable mAutoLoadRunnable = () -> {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "start autoLoad");
        }

        boolean autoload = this.mAdLoadCondition.isCanAutoload();

        if (LogUtil.isShowLog()) {
            Log.d(TAG, "checkAutoLoadCondition autoLoad : " + autoload);
        }

        if (autoload) {
            load();
        }
        startAutoLoad();
    };

    /**
     * Looked up once in the constructor; startAutoLoad and getPlacementId check it for null.
     */
    protected PlacementAdUnit mPlacementAdUnit;

    protected AdCacheCondition mAdCacheCondition;
    protected AdLoadCondition mAdLoadCondition;
    protected AdListenerCondition mAdListenerCondition;


    public AbsLoadStrategy(String pid) {
        mPlacementAdUnit = DataRepository.get().getPlacementAdUnit(pid);

        mAdCacheCondition = new AdCacheCondition(mPlacementAdUnit);
        mAdLoadCondition = new AdLoadCondition(mPlacementAdUnit);
        mAdListenerCondition = new AdListenerCondition(mPlacementAdUnit);

        // Registers this instance so that onBackground and onBackToForeground can stop and restart
        // the autoload.
        AppStatus.getInstance().addAppStatusListener(this);
    }

    /**
     * Subclasses issue the platform-specific request here; any Throwable it throws is caught in
     * innerLoad and reported as a load error.
     */
    protected abstract void doAdapterLoad(Adapter adapter, AdUnit adUnit);

    /**
     * Stops the autoload; the next load starts it again. The listener stays, since the same
     * strategy serves the placement after a destroy.
     */
    @Override
    public void destroy() {
        stopAutoLoad();
    }

    public AdUnit isReady(boolean isStrict) {
        return mAdCacheCondition.isReady(isStrict);
    }

    @Override
    public void load() {
        List<AdUnit> adUnitList = mAdLoadCondition.scheduleAdUnits();

        // When nothing is scheduled, this call neither loads nor reschedules the autoload.
        if (adUnitList == null || adUnitList.isEmpty()) {
            return;
        }

        if (LogUtil.isShowLog()) {
            Log.d(TAG, "load :" + mPlacementAdUnit.mPlacementId + "  adUnits size : " + adUnitList.size());
        }

        innerLoad(adUnitList);
        // Restarts the autoload timer, so the next automatic attempt comes a full interval after
        // this load.
        startAutoLoad();
    }


    /**
     * setAdListener -> AdListenerCondition
     */
    public void setAdListener(IADListener listener) {
        mAdListenerCondition.setAdListener(listener);
    }

    /**
     * innerLoad
     * AdCacheCondition -> AdLoadCondition
     */
    public void innerLoad(List<AdUnit> adUnitList) {

        // reset ad listener
        mAdListenerCondition.resetOnLoadedStatus();

        // The best ad already cached, or null; its eCPM is handed to each scheduled unit as the
        // current high price and to needFilter, e.g. a cached unit at 1.2 sets 1.2 on every unit,
        // and no cached unit sets 0.
        AdUnit validCacheAdUnit = mAdCacheCondition.getValidCacheAdUnit();

        for (AdUnit adUnit : adUnitList) {

            double ecpm = validCacheAdUnit != null ? validCacheAdUnit.getEcpm() : 0;
            adUnit.setCurrentHighPrice(ecpm);

            // Units filtered against the cached unit get no request id and no adapter call.
            if (mAdLoadCondition.needFilter(validCacheAdUnit, adUnit)) {
                Log.d(TAG, "innerLoad need to skip adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
                continue;
            }

            if (LogUtil.isShowLog()) {
                Log.d(TAG, "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
            }

            Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            // The adapter is initialised here even when the background check below then ends the
            // loop.
            AdapterRepository.get().doInitAdapter(adapter);

            // In background the current unit is reported as failed and the rest of this list is
            // not started; onLoadError may still schedule follow-up units and try them.
            if (AppStatus.getInstance().isAppInBackground()) {
                onLoadError(adUnit.getAdUnitId(),
                        StatsIdStore.get().getRequestId(adUnit.getAdUnitId()),
                        AdError.AdLoadFail.extra("app status in background"));
                return;
            }

            // Recorded before the request so that getLoadDuration in the fill and error callbacks
            // measures from this point.
            mAdLoadCondition.loadStartTime(adUnit);

            try {
                // Stored before the adapter call so that callbacks and the error path can look the
                // request id up by ad unit id.
                StatsIdStore.get().storeRequestId(adUnit);

                long startTs = System.currentTimeMillis();
                doAdapterLoad(adapter, adUnit);
                if (LogUtil.isShowLog()) {
                    Log.d(TAG, "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - startTs));
                }
            } catch (Throwable throwable) {
                // Adapter failures become ordinary load errors, so the same scheduling of
                // follow-up units applies.
                throwable.printStackTrace();
                onLoadError(adUnit.getAdUnitId(),
                        StatsIdStore.get().getRequestId(adUnit.getAdUnitId()),
                        AdError.AdLoadFail.extra(throwable.getMessage()));
            }
        }
    }


    /**
     * schedule the periodic auto load
     */
    public void startAutoLoad() {
        if (mPlacementAdUnit == null) {
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "send startAutoLoad message  pid : " + getPlacementId() + " : " + mPlacementAdUnit.getAutoLoadSeconds() * 1000);
        }
        mAutoLoadHandler.removeCallbacks(mAutoLoadRunnable);
        // The delay is in milliseconds, e.g. 30 autoload seconds give 30000; the removeCallbacks
        // just before keeps at most one pending run per strategy.
        mAutoLoadHandler.postDelayed(mAutoLoadRunnable, mPlacementAdUnit.getAutoLoadSeconds() * 1000L);
    }

    /**
     * to stopAutoLoad
     */
    public void stopAutoLoad() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "removeCallbacks autoLoad message  pid : " + getPlacementId() + " hashCode  : " + hashCode());
        }
        mAutoLoadHandler.removeCallbacks(mAutoLoadRunnable);
    }

    protected void destroyBiddingAd() {
        // Only units that BiddingUtils marks as needing a network reload have their adapter's
        // cached ad destroyed; units with no adapter are skipped.
        List<AdUnit> adUnitList = getPlacementAdUnit().getAdUnits();
        for (AdUnit adUnit : adUnitList) {
            if (BiddingUtils.isNeedReLoadNetwork(adUnit)) {
                Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
                if (adapter != null) {
                    adapter.destroyCacheAd(adUnit.getAdUnitId());
                }
            }
        }
    }


    /**
     * the following is life cycle event
     */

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

    @Override
    public void onBackground() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "App onBackground to start stopAutoLoad");
        }
        stopAutoLoad();
    }

    @Override
    public void onBackToForeground() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "App onBackToForeground to start startAutoLoad");
        }
        startAutoLoad();
    }


    protected PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }

    protected String getPlacementId() {
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        }

        return null;
    }

    public AdUnit getValidShowAdUnit() {
        return mAdCacheCondition.getValidShowAdUnit();
    }

    /**
     * start request bid price
     */
    @Override
    public void onBidRequest(String adUnitId, String reqId) {
        Stats.statsBidRequest(adUnitId, reqId);
    }

    /**
     * report a bid request for remote bidding ads, otherwise a network request
     */
    public void onBidOrWaterfallRequest(String adUnitId, String reqId) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        // Remote bidding units report a bid request; every other unit, including an id the
        // repository does not know, reports a network request.
        if (adUnit != null && BiddingUtils.isRemoteBiddingNetwork(adUnit)) {
            onBidRequest(adUnitId, reqId);
        } else {
            onNetworkRequest(adUnitId, reqId);
        }
    }

    /**
     * start request ad source
     */
    @Override
    public void onNetworkRequest(String adUnitId, String reqId) {
        Stats.statsNetworkRequest(adUnitId, reqId);
    }

    /**
     * when ad loading error, load the next scheduled ad units.
     */
    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        // Stats are skipped for a null error, but the listener is still told and follow-up units
        // are still scheduled.
        if (error != null) {
            Stats.statsADFillError(adUnitId, requestId, error, mAdLoadCondition.getLoadDuration(adUnitId));
        }

        // The listener hears about the failure before any follow-up load starts, so innerLoad's
        // reset of the loaded status comes afterwards.
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        mAdListenerCondition.onError(adUnit, error);
        // Asks for the units scheduled after the failed one; a null or empty list ends this round
        // of loading.
        List<AdUnit> adUnitList = mAdLoadCondition.scheduleAdUnits(adUnitId);

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onLoadError  adUnitId : "
                    + adUnitId + "   " + (adUnitList != null ? adUnitList.size() : 0));
        }

        if (adUnitList != null && !adUnitList.isEmpty()) {
            innerLoad(adUnitList);
        }
    }

    /**
     * notice that some network ad return success for bidding, then parse BidMsg to update ecpm
     */
    @Override
    public void onBidLoadSuccess(JSONObject bidSuccessInfo) {
        // Missing keys give an empty id and an eCPM of 0.
        final String networkAdUnitId = bidSuccessInfo.optString("adunitid", "");
        final double ecpm = bidSuccessInfo.optDouble("ecpm", 0);

        AdUnit adUnit = DataRepository.get().getAdUnit(networkAdUnitId);
        // Only bidding-network units take the new eCPM; the placement's units are then re-sorted
        // by price so that later scheduling sees the new order.
        if (adUnit != null && BiddingUtils.isBiddingNetwork(adUnit)) {
            adUnit.setEcpm(ecpm);

            // re-sorted groups after adunit price changes
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            if (placementAdUnit != null) {
                placementAdUnit.sortAdUnitByPrice();
            }
        }
    }

    @Override
    public void onADTimeOut(String adUnitId, String id) {

    }

    /**
     * notice when fill ad success
     */
    @Override
    public void onLoadSuccess(String adUnitId, String id) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onSuccess : " + adUnitId) ;
        }
        // The fill stats carry the time since loadStartTime was recorded for this unit.
        Stats.statsADFill(adUnitId, id, mAdLoadCondition.getLoadDuration(adUnitId));

        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        mAdListenerCondition.onAdLoad(adUnit);
        // The load condition records the fill only after the listener has been told.
        mAdLoadCondition.markGroupOnceFilled(adUnit);
    }

    /**
     * notice the ad showing error
     */
    @Override
    public void onShowError(String adUnitId, AdError error) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        mAdListenerCondition.onError(adUnit, error);
    }

    @Override
    public void onADClose(String adUnitId, String id) {
        // statistics
        Stats.statsADClose(adUnitId, id);

        // 2 broadcast close event
        mAdListenerCondition.onAdClose(DataRepository.get().getAdUnit(adUnitId));
    }

    /**
     * when ad showed.
     */
    @Override
    public void onADShow(String adUnitId, String id, boolean show) {
        Stats.statsADShow(adUnitId, id);

        // Show stats and the request id and timestamp updates happen whether or not show is true;
        // only a true show with a known unit adds its eCPM to lifetime value and reports an
        // impression.
        StatsIdStore.get().updateReqIdWhenShown(getPlacementId());
        // to update show timestamp
        StatsIdStore.get().updateShowTimestamp(adUnitId);

        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (show && adUnit != null) {
            LTVManager.get().increaseLTV(adUnit.getEcpm());
            Stats.statsAdImpression(adUnitId, adUnit.getEcpm());
        }

        mAdListenerCondition.onAdShow(adUnit);

    }

    /**
     * if success showed ad and then reported by network callback of ad ,
     * we should also report statistics to our server
     *
     * @param adUnitId the first param of Adapter Load Methods and the second param of IAdStatsListener
     * @param id       the second param of Adapter Load Methods and the third param of IAdStatsListener
     * @param show     success showed ad ?
     */
    @Override
    public void onADShowReceived(String adUnitId, String id, boolean show) {
        Stats.statsADShowCallBackReceived(adUnitId, id);
        // As in onADShow, a confirmed show of a known unit adds its eCPM to lifetime value and
        // reports an impression.
        if (show) {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit != null) {
                LTVManager.get().increaseLTV(adUnit.getEcpm());
                Stats.statsAdImpression(adUnitId, adUnit.getEcpm());
            }
        }

    }

    @Override
    public void onADClick(String adUnitId, String id) {
        // statistics
        Stats.statsADClick(adUnitId, id);

        // 2 broadcast click event
        mAdListenerCondition.onAdClick(DataRepository.get().getAdUnit(adUnitId));
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId, String id) {
        Stats.statsADRewardCallbackReceived(adUnitId, id);
    }

    @Override
    public void onADAction(int action, String adUnitId, String id, Bundle ext) {
        switch (action) {
            // paid event
            case 1: {
                Stats.statsMediationCallbackReceived(adUnitId, id, ext);
                // A missing ad_value reads as 0; the value is divided by 1000 before use, e.g.
                // 2500 becomes 2.5 for both the impression stats and lifetime value.
                final double valueMicros = ext.getDouble("ad_value", 0d);
                double value = valueMicros / 1000;
                Stats.statsAdImpression(adUnitId, value);
                LTVManager.get().increaseLTV(value);
                break;
            }
            default:
                break;
        }
    }


}
