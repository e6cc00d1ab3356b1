/*
 * Connects the mediation layer to the Chartboost SDK for banner, interstitial and rewarded ads,
 * and refuses native and splash requests with AdTypeNotSupport. initSdk has to run first: it
 * stores the app ID and key, sets consent, starts Chartboost and installs a delegate. Each banner
 * request builds and caches its own banner, keeps it on the request, and adds it to a container at
 * show time. Interstitial and rewarded ads load through Chartboost's static cache calls, and
 * mRequestIdMap links each ad unit to its pending request ID. Every supported load, show and init
 * path first rejects devices below API 21.
 */
package com.minovex.adsdk.mediation.chartboost;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostBanner;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ChartboostAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_ChartboostAdapter";
    private String mAppId;
    private String mAppKey = "";
    /**
     * Maps an ad unit ID to the request ID of its interstitial or rewarded load. Both ad types
     * share this one map, so a pending interstitial on a unit also blocks a rewarded load on that
     * unit. The field is package-private, so other classes in this package can read it.
     */
    final Map<String, String> mRequestIdMap = new HashMap<>();

    @Override
    public String getPlatform() {
        return Platform.CHARTBOOST.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "8.3.1.41400";
    }

    public ChartboostAdapter() {

    }

    /**
     * Reports the network request before it creates the banner, then starts caching. Load results
     * arrive through ChartboostBannerListener, not through the return value.
     */
    @Override
    public void doLoadBannerAd(String adUnitId, RequestAd requestAd, BannerSize bannerSize) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost load banner ad fail: Build VERSION is lower than 21");
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport.extra("Chartboost load banner ad fail: Build VERSION is lower than 21"));
        } else {
            LogUtil.i(TAG, "doLoadBannerAd");
            notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
            Context context = getApplicationCtx();
            // The banner is built from the application context at Chartboost's STANDARD size
            // whatever bannerSize asks for. Its listener is attached on the next lines, before
            // cache() is called.
            ChartboostBanner banner = new ChartboostBanner(context, adUnitId, com.chartboost.sdk.Banner.BannerSize.STANDARD, null);
            // Auto-refresh is turned off, so the banner's content only changes through explicit
            // cache calls.
            banner.setAutomaticallyRefreshesContent(false);
            banner.setListener(new ChartboostBannerListener(this, adUnitId, requestAd, banner));
            // Stores the banner on the request, so destroyLoadingAd can detach it if the load is
            // abandoned.
            requestAd.withLoadingAd(banner);
            banner.cache();
        }
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, RequestAd requestAd) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost load inter ad fail: Build VERSION is lower than 21");
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport.extra("Chartboost load inter ad fail: Build VERSION is lower than 21"));
            return;
        }
        // A second load for a unit that already has an entry fails at once with
        // LOAD_ERROR_INTERNAL. Chartboost caches by unit ID, so two requests on one unit could not
        // be told apart.
        if (mRequestIdMap.containsKey(adUnitId)) {
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.LOAD_ERROR_INTERNAL);
            return;
        }
        LogUtil.i(TAG, "doLoadInterstitialAd  adUnitId : " + adUnitId);
        // The request ID is recorded before cacheInterstitial runs, so it can be looked up by unit
        // ID when results arrive.
        mRequestIdMap.put(adUnitId, getAdRequestId(requestAd));
        Chartboost.cacheInterstitial(adUnitId);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * Follows the same steps as the interstitial load, including the shared mRequestIdMap
     * duplicate check.
     */
    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost load reward ad fail: Build VERSION is lower than 21");
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport.extra("Chartboost load reward ad fail: Build VERSION is lower than 21"));
            return;
        }
        if (mRequestIdMap.containsKey(adUnitId)) {
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.LOAD_ERROR_INTERNAL);
            return;
        }
        LogUtil.i(TAG, "doLoadRewardedVideoAd  adUnitId : " + adUnitId);
        mRequestIdMap.put(adUnitId, getAdRequestId(requestAd));
        Chartboost.cacheRewardedVideo(adUnitId);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * Expects the banner cached by doLoadBannerAd as responseAd.getAd(). Any other object fails
     * with AdShowFail.
     */
    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost show banner ad fail: Build VERSION is lower than 21");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Chartboost show banner ad fail: Build VERSION is lower than 21"));
            return;
        }
        Object ad = responseAd.getAd();
        if (ad == null) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Banner show fail: responseAd.getAd() is null");
            }
            notifyShowError(adUnitId, AdError.AdShowFail.extra("chartboost：responseAd.getAd() is null"));
            return;
        }
        if (ad instanceof ChartboostBanner) {
            ChartboostBanner banner = (ChartboostBanner) ad;
            // 广告容器可见
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }
            // 清除当前banner容器的view
            container.removeAllViews();
            // center-inside 居中
            FrameLayout.LayoutParams bannerParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
            // A banner still attached to an earlier container is detached first. Android's addView
            // throws IllegalStateException for a child that already has a parent.
            if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeAllViews();
            }
            container.addView(banner, bannerParams);
            // show() runs only after the banner is in the container, and notifyCallAdShow follows
            // it.
            banner.show();
            // 上报
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Banner show success");
            }
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("msg : ad not instanceof ChartboostBanner"));
        }
    }


    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup viewGroup, int i) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup viewGroup) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost show inter ad fail: Build VERSION is lower than 21");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Chartboost show inter ad fail: Build VERSION is lower than 21"));
            return;
        }
        // Shows by unit ID with no readiness check here. The show is reported as called as soon as
        // showInterstitial returns.
        Chartboost.showInterstitial(adUnitId);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "chartboost show reward ad fail: Build VERSION is lower than 21");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Chartboost show reward ad fail: Build VERSION is lower than 21"));
            return;
        }
        Chartboost.showRewardedVideo(adUnitId);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    /**
     * Only ChartboostBanner ads need cleanup. A null responseAd or any other ad type is ignored.
     */
    @Override
    public void destroy(ResponseAd responseAd) {
        if (responseAd == null) return;
        Object ad = responseAd.getAd();
        if (ad instanceof ChartboostBanner) {
            ChartboostBanner banner = (ChartboostBanner) ad;
            banner.detachBanner();
        }
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // The base cleanup runs before the null check, so super receives null requests as well.
        super.destroyLoadingAd(requestAd);
        if (requestAd == null) return;
        Object loadingAd = requestAd.getLoadingAd();
        if (loadingAd instanceof ChartboostBanner) {
            ChartboostBanner banner = (ChartboostBanner) loadingAd;
            banner.detachBanner();
        }
    }

    /**
     * listener must be non-null, because the API check calls it before anything else. If extra is
     * null, or appKey is not a String, the exception is caught and mAppKey keeps its previous
     * value, which starts as "".
     */
    @Override
    public void initSdk(Application application, String appId, Map<String, Object> extra, IInitListener listener) {
        if (isNotSupport()) {
            listener.onError(AdError.AdapterInitFail.extra("ChartBoost init fail: Build VERSION is lower than 21"));
            LogUtil.i(TAG, "ChartBoost init fail: Build VERSION is lower than 21");
            return;
        }
        this.mAppId = appId;
        try {
            mAppKey = extra.containsKey("appKey") ? (String) extra.get("appKey") : "";
        } catch (Throwable e) {
            LogUtil.e(TAG, "fail to get appSign:", e);
        }
        // Behavioral GDPR consent and CCPA opt-in are registered before Chartboost is started in
        // initWithContext.
        Chartboost.addDataUseConsent(application, new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
        Chartboost.addDataUseConsent(application, new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));
        // Chartboost starts with the application held by AppStatus, not the application argument.
        Context context = AppStatus.getInstance().getApplication();
        initWithContext(context, listener);
    }

    /**
     * Starts Chartboost, then sets prefetch, first-session interstitials, auto-caching and full
     * logging. The init result reaches listener through ChartboostInitDelegate, which is given
     * this adapter.
     */
    private void initWithContext(final Context context, final IInitListener listener) {
        Chartboost.startWithAppId(context, mAppId, mAppKey);
        Chartboost.setShouldPrefetchVideoContent(true);
        Chartboost.setShouldRequestInterstitialsInFirstSession(true);
        Chartboost.setAutoCacheAds(true);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(new ChartboostInitDelegate(this, listener));
    }

    /**
     * Reports false when the unit has no entry in mCacheMaps or its entry has expired.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        if (mCacheMaps.get(adUnitId).isExpired()) {
            return false;
        }
        // 检测当前资源是否可用
        boolean isReady = Chartboost.hasRewardedVideo(adUnitId) || Chartboost.hasInterstitial(adUnitId);
        // This line is reached only when an unexpired cache entry exists for adUnitId.
        return true;
    }

    /**
     * Converts a banner cache error into an AdError. A null error counts as NoFill.
     */
    public static AdError convertAdError(ChartboostCacheError error) {
        if (error == null) {
            return AdError.NoFill;
        }
        // For example, NO_AD_FOUND gives NoFill, and INTERNET_UNAVAILABLE or NETWORK_FAILURE gives
        // NetworkError. Any other code gives AdLoadFail with the numeric code appended.
        switch (error.code) {
            case NO_AD_FOUND:
                return AdError.NoFill;
            case INTERNET_UNAVAILABLE:
            case NETWORK_FAILURE:
                return AdError.NetworkError;
            default:
                return AdError.AdLoadFail.extra("chartboost :errorCode=" + error.code.getErrorCode());
        }
    }

    /**
     * Builds a new set on each call, holding Chartboost's CBImpressionActivity class name.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> adShowActivitySet = new HashSet<>();
        adShowActivitySet.add("com.chartboost.sdk.CBImpressionActivity");
        return adShowActivitySet;
    }

    /**
     * True below API 21 (LOLLIPOP).
     */
    private boolean isNotSupport(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
