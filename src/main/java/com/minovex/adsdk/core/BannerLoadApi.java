/*
 * Shows banner ads in a host container and rotates them on a timer that follows the host
 * Activity's lifecycle. show keeps the container through a weak reference, displays the best ready
 * unit with innerShow, starts a new load and posts mAutoRefreshRunnable on the main looper. Each
 * run of that runnable tries to swap in a newer unit, loads again when the swap worked and the
 * network is up, and reschedules itself. Pause and resume callbacks from the container's Activity
 * stop and restart this cycle and report on-screen time to Stats, and that Activity's destruction
 * calls destroy. Subclasses supply only the adapter-specific innerShow.
 */
package com.minovex.adsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.NetworkUtil;
import com.minovex.adsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BannerLoadApi extends AbsLoadStrategy {

    /**
     * Each run reschedules itself at its end through startAutoRefresh, so the cycle continues
     * until stopAutoRefresh removes it. A failed or empty swap leaves the previous banner in
     * place.
     */
    private final Runnable mAutoRefreshRunnable = () -> {
        if (LogUtil.isShowLog())
            LogUtil.i(TAG, "start auto refresh  :" + getPlacementId());

        Application application = AppStatus.getInstance().getApplication();
        AdUnit currentAdUnit = innerShow(); // 尝试切换banner

        if (LogUtil.isShowLog()) {
            String value = currentAdUnit != null ? "auto refresh to show new banner:" +
                    currentAdUnit.getAdUnitId()
                    : "auto refresh no fill，show old banner";
            LogUtil.i(TAG, value);
        }
        // A new load starts only after a new unit went on screen, which refills the cache for the
        // next cycle. With no fill, no extra request is sent.
        if (currentAdUnit != null && NetworkUtil.isNetWorkConnected(application)) {
            load();
        }

        startAutoRefresh();

    };
    private final static String TAG = "ADSDK.BannerLoadApi";
    private long mBannerLastTrueShowTimestamp; // true show 后打开时间戳记录，
    /**
     * Guards pauseBanner so one pause reports its duration only once. It is cleared by
     * resumeBanner and whenever innerShow attempts a show.
     */
    private boolean isBannerPause;
    private long mBannerShowTimestamp; // 记录显示或者onResume后时间
    private long mBannerMissTimestamp; // 记录Banner不可见时间戳
    /**
     * Held weakly so the SDK does not keep the host's view tree alive. getParent returns null once
     * the container is collected.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    public BannerLoadApi(String placementId) {
        super(placementId);

    }

    /**
     * Activity hosting the banner container, or null.
     */
    private Activity getActivityFromView() {
        Activity activity;
        try {
            View view = getParent();
            if (view == null) {
                return null;
            }
            // Accepts a view whose context is the Activity itself or a ContextWrapper one level
            // around it, and yields null for anything deeper. A context that is neither an
            // Activity nor a ContextWrapper makes the cast throw, and the catch turns that into
            // null.
            activity = view.getContext() instanceof Activity ? (Activity) view.getContext()
                    :
                    (((ContextWrapper) view.getContext()).getBaseContext() instanceof Activity) ?
                            (Activity) (((ContextWrapper) view.getContext()).getBaseContext())
                            :
                            null;

        } catch (Exception e) {
            e.printStackTrace();
            activity = null;
        }

        return activity;
    }

    /**
     * Takes the unit from getValidShowAdUnit, asks its platform's adapter to render it into the
     * current parent, and stamps mBannerLastTrueShowTimestamp on success. Any Throwable is
     * reported through onShowError with AdShowFail and becomes a null return, so callers treat a
     * failure like no fill.
     */
    private AdUnit innerShow() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) return null;
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            isBannerPause = false;
            adUnit = innerShow(getParent(), adapter, adUnit);
            mBannerLastTrueShowTimestamp = System.currentTimeMillis();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            onShowError(
                    adUnit.getAdUnitId(),
                    AdError.AdShowFail.extra(throwable.getMessage())
            );
            adUnit = null;
        }
        return adUnit;
    }

    private boolean isBannerActivity(Activity activity) {
        // Identity comparison with the container's Activity. Once the container has been
        // collected, no non-null Activity matches.
        return activity == getActivityFromView();
    }

    /**
     * The early return keeps repeated pause callbacks from reporting the same on-screen span
     * twice.
     */
    private void pauseBanner() {
        if (isBannerPause) return;

        isBannerPause = true;
        stopAutoRefresh();

        // 记录Banner不可见时间，并统计本次Banner在屏幕上的时长
        mBannerMissTimestamp = System.currentTimeMillis();
        // Reports the span since the last show or resume. For example, a banner shown at 10 000 ms
        // and hidden at 25 000 ms reports 15 000.
        Stats.statsBannerDuration(
                getPlacementId(),
                Math.abs(mBannerMissTimestamp - mBannerShowTimestamp));
    }

    /**
     * Callbacks from any other Activity are ignored, so only the Activity that hosts the container
     * pauses or resumes this banner.
     */
    private void resetBannerRefreshStatus(Activity activity, boolean start) {
        if (!isBannerActivity(activity)) return;
        if (LogUtil.isShowLog())
            LogUtil.i(TAG, "resetBannerRefreshStatus : "
                    + (start ? "startAutoRefresh" : "stopAutoRefresh"));
        if (start)
            resumeBanner();
        else
            pauseBanner();

    }

    private void resumeBanner() {
        isBannerPause = false;
        startAutoRefresh();
        mBannerShowTimestamp = System.currentTimeMillis();

        // 计算cache show后此时Banner在屏幕上时间，若满一个轮询周期，就重新自动轮询
        if (mBannerMissTimestamp > 0 && mBannerLastTrueShowTimestamp > 0) {
            final long awayDuration;
            // A catch-up swap needs both stamps set, meaning the banner was hidden at least once
            // and truly shown at least once. The gap is measured from the last real show, not from
            // the pause: with a 30-second refresh, a banner shown at 0 s, hidden at 10 s and
            // resumed at 40 s has 40 000 ≥ 30 000 ms and is swapped at once.
            awayDuration = Math.abs(System.currentTimeMillis() - mBannerLastTrueShowTimestamp);

            final long scheduleDelayDuration = getPlacementAdUnit().mBannerRefreshSeconds
                    * 1000L;
            if (awayDuration >= scheduleDelayDuration) {
                AdUnit bannerAdUnit = innerShow();  // 尝试切换banner
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "banner pause to resume，last banner has shown：" + awayDuration
                            + " ，nee to show new banner："
                            + (bannerAdUnit == null ? "no ready adUnit" :
                            bannerAdUnit.getAdUnitId()));
                // The load runs whether or not the swap found a unit, unlike the timer path, which
                // loads only after a successful swap.
                load();
            }
        }
    }

    /**
     * Renders adUnit through adapter into parent and returns the unit shown. Any exception it
     * throws is handled by the private innerShow.
     */
    protected abstract AdUnit innerShow(ViewGroup parent, Adapter adapter, AdUnit adUnit);

    @Override
    public void destroy() {
        super.destroy();
        // The pending refresh goes even when the container is already gone. Pausing first reports
        // the final duration before the views are cleared.
        stopAutoRefresh();
        if (getParent() != null) {
            pauseBanner();
            getParent().removeAllViews();
            // Clearing the reference makes getParent return null, so later lifecycle callbacks no
            // longer match any Activity.
            mWeakRefParent = null;
        }
    }

    protected ViewGroup getParent() {

        return mWeakRefParent != null && mWeakRefParent.get() != null ? mWeakRefParent.get() : null;
    }

    // 监听生命周期，找到Banner所在的Activity进行资源释放与回收
    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (isBannerActivity(activity))
            destroy();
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
        // Pre-showing only into an empty container means a finished load never replaces a visible
        // banner. Replacement happens only through the refresh timer or resume.
        if (!AppStatus.getInstance().isAppInBackground() // 需要 app 是前台状态才尝试展示
                && getParent() != null && getParent().getChildAt(0) == null) { // 容器中还没有banner view
            show(getParent()); // 预展示
        }
    }

    /**
     * Returns the unit newly shown. It returns null when nothing is ready, or when this container
     * already holds a banner, in which case the container is only made visible and the timer
     * restarted.
     */
    public AdUnit show(ViewGroup adContainer) {
        if (adContainer == getParent() && adContainer.getChildAt(0) != null) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "there is banner view, just visible and wait refresh");
            adContainer.setVisibility(View.VISIBLE);

            startAutoRefresh();
            return null; // 直接返回null
        }

        mBannerShowTimestamp = System.currentTimeMillis();
        // A new container begins a new show session: a fresh random show id is stored for this
        // placement with its current position, and show timing is reported once per container
        // switch.
        if (getParent() != adContainer) {
            mWeakRefParent = new WeakReference<>(adContainer);
            StatsIdStore.get().updatePositionAndShowId(getPlacementId(),
                    StatsIdStore.get().getPosition(getPlacementId()),
                    UUID.randomUUID().toString());
            Stats.statsAdShowTiming(getPlacementId());
        }

        AdUnit preparedAdUnit = innerShow();  // 尝试切换banner
        // A load follows every show, so the next unit can be cached before the first refresh
        // fires.
        load();
        startAutoRefresh();
        return preparedAdUnit;
    }


    /**
     * 启动自动刷新
     */
    public void startAutoRefresh() {
        // Without placement config there is no refresh interval, so no timer is set.
        if (getPlacementAdUnit() == null)
            return;
        // A pending refresh is dropped first, so only one cycle runs however often this is called.
        stopAutoRefresh();
        Utils.postDelayedInMainLooper(
                mAutoRefreshRunnable,
                getPlacementAdUnit().mBannerRefreshSeconds * 1000L);

    }

    public void stopAutoRefresh() {
        // Removes only this instance's runnable from the shared main handler.
        Utils.getMainHandler().removeCallbacks(mAutoRefreshRunnable);
    }

}
