/*
 * Specialises the strategy for banners by treating the placement's first ad unit as the banner and
 * holding its container through a weak reference. show(container) remembers a new container,
 * starts a new show id and hands off to the subclass's innerShow. onLoadSuccess shows the banner
 * by itself when the remembered container is empty. Pause, resume and destroy callbacks for the
 * activity that owns the container pause, resume or tear down the banner. pauseBanner reports how
 * long the banner was shown, measured from mBannerShowTimestamp, and isBannerPause keeps a second
 * pause from repeating the adapter call and the report.
 */
package com.minovex.adsdk.ad.strategy.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.MaxLoadStrategy;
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
    private static final String TAG = "ADSDK.MaxBannerApi";
    /**
     * True from a pause until the next resume or show; it guards pauseBanner against doing its
     * work twice.
     */
    private boolean isBannerPause;
    /**
     * Time of the last show or resume in milliseconds; it stays 0 until one of them happens.
     */
    private long mBannerShowTimestamp;
    /**
     * A weak reference, so holding the strategy does not keep the container, or its activity, from
     * being collected.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    public MaxBannerLoadApi(String placementId) {
        super(placementId);
    }

    private Activity getActivityFromView() {
        try {
            View parentView = getParent();
            if (parentView == null) {
                return null;
            }
            Activity activity = null;
            // The activity is found either as the view's context or as the base of a
            // ContextWrapper; a failing cast is caught and gives null.
            if (parentView.getContext() instanceof Activity) {
                activity = (Activity) parentView.getContext();
            } else if (((ContextWrapper) parentView.getContext()).getBaseContext() instanceof Activity) {
                activity = (Activity) ((ContextWrapper) parentView.getContext()).getBaseContext();
            }
            return activity;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private AdUnit getBannerAdUnit() {
        // Banners use only the first configured unit; the others are ignored here.
        return getPlacementAdUnit().getAdUnits().get(0);
    }

    private ViewGroup getParent() {
        if (mWeakRefParent != null && mWeakRefParent.get() != null) {
            return mWeakRefParent.get();
        } else {
            return null;
        }
    }

    private AdUnit innerShow() {
        AdUnit adUnit = getBannerAdUnit();
        if (adUnit == null) {
            return null;
        }
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        AdUnit showAdUnit = null;
        try {
            // Cleared before showing, so the next pauseBanner actually pauses.
            isBannerPause = false;
            showAdUnit = innerShow(getParent(), loadAdapter, adUnit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.extra(throwable.getMessage()));
        }
        return showAdUnit;
    }

    private boolean isBannerActivity(Activity activity) {
        Activity parentActivity = getActivityFromView();
        // Compared by identity with the activity behind the remembered container; with no
        // container, this is the check against null.
        return activity == parentActivity;
    }

    private void pauseBanner() {
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        AdUnit adUnit = getBannerAdUnit();
        AdapterRepository.get().getLoadAdapter(adUnit.getPlatform()).pauseBanner(adUnit.getAdUnitId());
        // Duration is measured from the last show or resume; before either there is none.
        if (mBannerShowTimestamp > 0) {
            // For example, resumed at 10000 and paused at 40000 reports 30000 ms.
            Stats.statsBannerDuration(getPlacementId(),Math.abs(System.currentTimeMillis() - mBannerShowTimestamp));
        }
    }

    private void resetBannerRefreshStatus(Activity activity, boolean isAutoRefresh) {
        if (!isBannerActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "resetBannerRefreshStatus : " + (isAutoRefresh ? "startAutoRefresh" : "stopAutoRefresh"));
        }
        if (isAutoRefresh) {
            resumeBanner();
        } else {
            pauseBanner();
        }
    }

    private void resumeBanner() {
        isBannerPause = false;
        mBannerShowTimestamp = System.currentTimeMillis();
        AdUnit adUnit = getBannerAdUnit();
        AdapterRepository.get().getLoadAdapter(adUnit.getPlatform()).resumeBanner(adUnit.getAdUnitId());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs only while a container is held: it pauses (reporting the duration), empties the
        // container, and forgets it so a later fill will not show by itself.
        if (getParent() != null) {
            pauseBanner();
            getParent().removeAllViews();
            mWeakRefParent = null;
        }
    }

    @Override
    public void load() {
        //banner 重载时直接调用innerload
        AdUnit adUnit = getBannerAdUnit();
        Adapter loadAdapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // Only the single banner unit is checked, and the load resets the loaded flag so its fill
        // notifies the listener.
        if (loadAdapter.canLoad(adUnit.getAdUnitId())) {
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , adUnitId : " + adUnit.getAdUnitId());
            }
            innerLoad(adUnit, true);
        } else {
            if (LogUtil.isShowLog()) {
                Log.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , is loading or fill just wait");
            }
        }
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
    public void onLoadSuccess(String adUnitId, String requestId, Bundle data) {
        super.onLoadSuccess(adUnitId, requestId, data);
        // Shows by itself only into a remembered container that has no child, for example when
        // show() ran before the first fill.
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    @Override
    public void pause() {
        pauseBanner();
    }

    @Override
    public void resume() {
        resumeBanner();
    }

    @Override
    public AdUnit show(ViewGroup container) {
        // The same container already holds a view, so it is only made visible, with no new show id
        // or stats.
        if (container == getParent() && container.getChildAt(0) != null) {
            //banner view仍然在已经显示，只刷新 or 或者直接只是设置可见显示
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "there is banner view, just visible and wait refresh");
            }
            container.setVisibility(View.VISIBLE);
            return null;
        } else {
            // Restarts the duration clock for the next pause report.
            mBannerShowTimestamp = System.currentTimeMillis();

            // Only a different container gets a new show id and a show-timing stat; showing again
            // in the same empty container keeps both.
            if (getParent() != container) {
                mWeakRefParent = new WeakReference<>(container);
                //新的容器：生成新的 show id 并上报展示时机
                StatsIdStore.get().updatePositionAndShowId(getPlacementId(), StatsIdStore.get().getPosition(getPlacementId()), UUID.randomUUID().toString());
                Stats.statsAdShowTiming(getPlacementId());
            }
            return innerShow();
        }
    }

    /**
     * Subclass hook that puts the unit's banner into the container; anything it throws becomes
     * AdShowFail through onShowError.
     */
    protected abstract AdUnit innerShow(ViewGroup container, Adapter adapter, AdUnit adUnit);
}
