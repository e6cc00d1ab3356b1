/*
 * Adds banner display on top of the load strategy. show(ViewGroup) keeps the container through a
 * weak reference and has the subclass render the scheduled unit into it, and a fill that arrives
 * while the container is empty shows it at once. Lifecycle callbacks are matched against the
 * Activity that owns the container. Pause stops the adapter's banner refresh and logs the time on
 * screen, resume restarts it, and destroy empties the container and drops the reference.
 */
package com.minovex.adsdk.ad.max.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.max.MaxLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class MaxBannerLoadApi extends MaxLoadStrategy {

    private static final String TAG = "ADSDK." + MaxBannerLoadApi.class.getSimpleName();
    /**
     * True from pauseBanner until the next resume or render, so repeated pauses neither call the
     * adapter nor log the duration twice.
     */
    private boolean isBannerPause;
    /**
     * Millis of the last show or resume; pauseBanner measures the time on screen from here.
     */
    private long mBannerShowTimestamp;

    public MaxBannerLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * Finds the Activity from the container's context, unwrapping one ContextWrapper level. A
     * context that is not a ContextWrapper throws ClassCastException, which is caught here, and
     * the result is null.
     */
    private Activity getActivityFromView() {
        try {
            View view = getParent();
            if (view == null) {
                return null;
            }
            if (view.getContext() instanceof Activity) {
                return ((Activity) view.getContext());
            } else {
                // Handling the case where the Activity is wrapped in a ContextWrapper
                ContextWrapper contextWrapper = (ContextWrapper) view.getContext();
                if (contextWrapper.getBaseContext() instanceof Activity) {
                    return (Activity) contextWrapper.getBaseContext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private AdUnit getBannerAdUnit() {
        return getPlacementAdUnit().scheduleAdUnits();
    }


    private AdUnit innerShow() {
        AdUnit adUnit = getBannerAdUnit();
        if (adUnit == null) {
            return null;
        }
        AdUnit showAdUnit = null;
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            // Cleared before rendering so the next activity pause really pauses and logs the
            // duration again.
            isBannerPause = false;
            showAdUnit = innerShow(getParent(), adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            // A thrown render failure goes to onShowError, so the listener gets onADClose and this
            // returns null.
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.extra(e.getMessage()));
        }
        return showAdUnit;
    }

    protected abstract AdUnit innerShow(ViewGroup viewGroup, Adapter adapter, AdUnit showAdUnit);

    private boolean isBannerActivity(Activity activity) {
        // If the container is gone, the comparison is against null, so no real Activity matches
        // and its lifecycle events are ignored.
        return activity == getActivityFromView();
    }

    private void resetBannerRefreshStatus(Activity activity, boolean refresh) {
        if (!isBannerActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "resetBannerRefreshStatus : " + (refresh ? "startAutoRefresh" : "stopAutoRefresh"));
        }
        if (refresh) {
            resumeBanner();
        } else {
            pauseBanner();
        }
    }


    private void pauseBanner() {
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        AdUnit adUnit = getBannerAdUnit();
        if (adUnit != null) {
            Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            loadAdapter.pauseBanner();
        }
        // The logged duration is now minus the last show or resume: shown at 1000 ms and paused at
        // 31000 ms gives 30000.
        Stats.statsBannerDuration(getPlacementId(), Math.abs(System.currentTimeMillis() - mBannerShowTimestamp));
    }

    private void resumeBanner() {
        isBannerPause = false;
        mBannerShowTimestamp = System.currentTimeMillis();
        AdUnit adUnit = getBannerAdUnit();
        if (adUnit == null) {
            return;
        }
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        loadAdapter.resumeBanner();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Does nothing when no container is held; otherwise it pauses (logging the duration),
        // empties the container and forgets it, so later fills no longer auto-show.
        if (getParent() == null) {
            return;
        }
        pauseBanner();
        getParent().removeAllViews();
        mWeakRefParent = null;
    }

    private WeakReference<ViewGroup> mWeakRefParent;

    protected ViewGroup getParent() {
        // Null before the first show, after destroy, or once the container has been garbage
        // collected.
        return mWeakRefParent != null && mWeakRefParent.get() != null ? mWeakRefParent.get() : null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (isBannerActivity(activity)) {
            destroy();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        resetBannerRefreshStatus(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        resetBannerRefreshStatus(activity, true);
    }

    @Override
    public void onLoadSuccess(String adUnitId, String requestId) {
        super.onLoadSuccess(adUnitId, requestId);
        // Shows automatically only when a container is attached and still empty; when a banner
        // view already exists, the adapter's own refresh handles the new fill.
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    @Override
    public AdUnit show(ViewGroup viewGroup) {
        // Renders when the container differs from the held one or is empty; otherwise the existing
        // banner is only made visible.
        if (viewGroup != getParent() || viewGroup.getChildAt(0) == null) {
            mBannerShowTimestamp = System.currentTimeMillis();
            // Only a new container counts as a new position: it gets a fresh random show id and a
            // show-timing stat, while re-rendering into the same container keeps them.
            if (getParent() != viewGroup) {
                mWeakRefParent = new WeakReference<>(viewGroup);
                StatsIdStore.get().updatePositionAndShowId(getPlacementId(), StatsIdStore.get().getPosition(getPlacementId()), UUID.randomUUID().toString());
                Stats.statsAdShowTiming(getPlacementId());
            }
            return innerShow();
        } else {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "there is banner view, just visible and wait refresh");
            }
            viewGroup.setVisibility(View.VISIBLE);
        }
        return null;
    }
}
