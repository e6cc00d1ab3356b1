/*
 * Shared state for a mediation adapter, keyed by unit id: listener maps that subclasses fill, a
 * request id per unit, and loads held until initSdk ends. init allows only one initSdk call at a
 * time, and its result releases every held load with either success or the error. Each notify
 * method looks up the unit's listener and drops the event when none is registered. Through
 * AppStatus it follows the host activity, skipping the network's own ad activities, so a subclass
 * can load and show against it.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base of a mediation network's adapter: it starts the network's SDK once and holds back the loads
 * made before it is ready, keeps each unit's listeners and request id, dispatches the network's
 * events to them, and follows the host's activities for the one ads are loaded and shown in.
 */
public abstract class MediationAdapter extends Adapter implements AppStatus.AppStatusListener {

    /**
     * Written only by subclasses and only read here; a unit with no entry gets no callbacks.
     */
    protected final Map<String, Adapter.IAdLoadListener> mAdLoadListenerMap = new HashMap<>();
    protected final Map<String, Adapter.IAdShowListener> mAdShowListenerMap = new HashMap<>();
    /**
     * Last request id recorded for each unit through updateAdRequestId; the two-argument
     * notifyShowError reads it and gets null for a unit that was never recorded.
     */
    private final Map<String, String> mAdRequestIdMap = new HashMap<>();
    /**
     * Loads that wait for the SDK's init, the latest one per unit.
     */
    private final Map<String, InitCallback> mCacheLoadMap = new LinkedHashMap<>();
    /**
     * Volatile, so a read on any thread sees a finished init.
     */
    protected volatile boolean isInit;
    private boolean isIniting;
    private WeakReference<Activity> mHomeActivity;

    /**
     * An activity that is already resumed when the adapter is made becomes the home activity at
     * once, since its created event has already passed.
     */
    public MediationAdapter() {
        Activity resumedActivity = AppStatus.getInstance().getResumedActivity();
        if (resumedActivity != null) {
            updateHomeActivity(resumedActivity);
        }
        AppStatus.getInstance().addAppStatusListener(this);
    }

    /**
     * Runs once; after a failed init the next call tries again.
     */
    @Override
    public void init(Application application, String appId, Map<String, Object> initParams) {
        // While an init is running, a second call returns at once without queuing anything; loads
        // wait through cacheLoad instead.
        if (isInit || isIniting) {
            return;
        }
        isIniting = true;
        initSdk(application, appId, initParams, new IInitListener() {
            @Override
            public void onSuccess() {
                isIniting = false;
                isInit = true;
                // isInit is set before the waiting loads are released, so a check of isInit inside
                // their callbacks already reads true.
                dealCacheLoad(true, null);
            }

            @Override
            public void onError(AdError error) {
                isIniting = false;
                // On failure isInit stays false and each waiting load gets the error; loads cached
                // after this point wait for the next init call.
                dealCacheLoad(false, error);
            }
        });
    }

    protected void cacheLoad(String unitId, InitCallback callback) {
        // Keyed by unit: a second load for the same unit replaces the first callback but keeps its
        // place. Example: loads for A, B and then A again leave two entries, run as A's second
        // callback and then B's.
        mCacheLoadMap.put(unitId, callback);
    }

    private void dealCacheLoad(boolean success, AdError error) {
        // The cache is copied and cleared before any callback runs, so a callback that caches a
        // new load does not disturb this loop; that load is kept for a later release rather than
        // run in this one.
        List<InitCallback> callbacks = new ArrayList<>(mCacheLoadMap.values());
        mCacheLoadMap.clear();
        for (InitCallback callback : callbacks) {
            callback.onInitFinish(success, error);
        }
    }

    protected Context getApplicationCtx() {
        // The application that AppStatus recorded; null before AppStatus.init.
        return AppStatus.getInstance().getApplication();
    }

    /**
     * The host's activity last created or resumed, ad activities aside; null once it is destroyed.
     */
    protected Activity getHomeActivity() {
        return mHomeActivity == null ? null : mHomeActivity.get();
    }

    protected String getAdRequestId(String unitId) {
        return mAdRequestIdMap.get(unitId);
    }

    /**
     * The request's own id, or a new one when the strategy gave none.
     */
    protected String getAdRequestId(RequestAd requestAd) {
        String requestId = requestAd.getRequestId();
        // Example: a null or empty id gives a fresh random UUID string, so each such call gets a
        // different id.
        return TextUtils.isEmpty(requestId) ? UUID.randomUUID().toString() : requestId;
    }

    protected void updateAdRequestId(String unitId, String requestId) {
        mAdRequestIdMap.put(unitId, requestId);
    }

    public void notifyLoadSuccess(String unitId, String requestId, Bundle data) {
        Adapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadSuccess(unitId, requestId, data);
        }
    }

    protected void notifyLoadError(String unitId, String requestId, AdError error) {
        Adapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadError(unitId, requestId, error);
        }
    }

    protected void notifyNetworkRequest(String unitId, String requestId) {
        Adapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onNetworkRequest(unitId, requestId);
        }
    }

    /**
     * Records that the ad was asked to show.
     */
    protected void notifyCallAdShow(String unitId, String requestId, boolean isBiddingAd) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADShow(unitId, requestId, isBiddingAd);
        }
    }

    protected void notifyAdShowReceived(String unitId, String requestId, boolean isBiddingAd, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADShowReceived(unitId, requestId, isBiddingAd, data);
        }
    }

    protected void notifyADAction(int action, String unitId, String requestId, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADAction(action, unitId, requestId, data);
        }
    }

    protected void notifyAdClose(String unitId, String requestId, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClose(unitId, requestId, data);
        }
    }

    protected void notifyAdClick(String unitId, String requestId, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClick(unitId, requestId, data);
        }
    }

    protected void notifyRewardedVideoCompleted(String unitId, String requestId, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onRewardedVideoCompleted(unitId, requestId, data);
        }
    }

    protected void notifyShowError(String unitId, String requestId, AdError error, Bundle data) {
        Adapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onShowError(unitId, requestId, error, data);
        }
    }

    /**
     * A show that failed before the network had an ad: no ad data goes with it.
     */
    protected void notifyShowError(String unitId, AdError error) {
        // Uses the unit's last recorded request id, which may be null.
        notifyShowError(unitId, getAdRequestId(unitId), error, null);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Both created and resumed update the home activity, so the host activity is known even
        // before it resumes.
        updateHomeActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateHomeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one held; no earlier activity is
        // restored, so this stays null until another host activity is created or resumed.
        if (getHomeActivity() == activity) {
            mHomeActivity = null;
        }
    }

    @Override
    public void onBackToForeground() {
    }

    @Override
    public void onBackground() {
    }

    private void updateHomeActivity(Activity activity) {
        // Matched by fully qualified class name against the network's ad activities. Example: when
        // the network's full-screen activity resumes over the host activity, getHomeActivity still
        // gives the host activity.
        if (!getAdShowActivitySet().contains(activity.getClass().getName())) {
            mHomeActivity = new WeakReference<>(activity);
        }
    }

    /**
     * What a load waiting for the SDK's init does once the init has ended.
     */
    public interface InitCallback {
        /**
         * success is false together with the init's error, or true together with null.
         */
        void onInitFinish(boolean success, AdError error);
    }
}
