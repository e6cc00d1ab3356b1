/*
 * Adapts the MAX mediation library to the host SDK's ad lifecycle for app-open, banner,
 * interstitial, rewarded and native ads. Each doLoad method builds the MAX object and applies UID2
 * tokens, the optional no-auto-retry flag and, for some formats, a test-mode extra. It then wires
 * revenue and event listeners that turn MAX callbacks into the inherited notify calls, keyed by
 * unit id and request id, and starts the load. Banner, interstitial and rewarded loads first wait
 * for an Amazon bid outcome. The returned object is later passed back to the matching doShow
 * method, to isValid, or to the banner pause and resume hooks. Native views are cached per layout
 * resource and reused across shows.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MaxAdapter extends MaxMediationAdapter {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "ADSDK_ApplovinMax";
    /**
     * MAX extra-parameter key. Each load method sets it to the string "true" on its ad object only
     * when Utils.isDisableRetry says the request params ask for it, and leaves it unset otherwise.
     */
    private static final String KEY_MAX_DISABLE_AUTO_RETRY = "disable_auto_retries";

    /**
     * Holds one native ad view per layout resource id and is filled lazily by createNativeAdView.
     * Later shows with that layout re-render the same view instance and move it between
     * containers, so the view may already have a parent when it is reused.
     */
    private Map<Integer, MaxNativeAdView> mNativeAdViewMap = new HashMap<>();

    /**
     * Returns the cached view for adLayout, or builds one on first use. The binder maps fixed view
     * ids to MAX roles: title, body, advertiser, icon, media, options and call to action. Any
     * layout passed here must therefore contain those ids. The view is built with the application
     * context rather than an activity, so it can be moved into containers of different activities.
     */
    private MaxNativeAdView createNativeAdView(int adLayout) {
        MaxNativeAdView adView = mNativeAdViewMap.get(adLayout);
        if (adView == null) {
            long start = System.currentTimeMillis();
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(adLayout)
                    .setTitleTextViewId(R.id.adTitleTv)
                    .setBodyTextViewId(R.id.adDescTv)
                    .setAdvertiserTextViewId(R.id.adChoicesTv)
                    .setIconImageViewId(R.id.adIconImg)
                    .setMediaContentViewGroupId(R.id.adMediaView)
                    .setOptionsContentViewGroupId(R.id.adChoicesContainer)
                    .setCallToActionButtonId(R.id.adBtn)
                    .build();

            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "inflate native ad view cost time:" + (System.currentTimeMillis() - start));
            }

            adView = new MaxNativeAdView(binder, getApplicationCtx());

            // Stored under the layout id, so a later show with the same layout skips building the
            // binder and the view.
            mNativeAdViewMap.put(adLayout, adView);
        }
        return adView;
    }

    /**
     * Opens the MAX mediation debugger for the SDK instance of the given activity. It is static,
     * so no adapter instance is needed.
     */
    public static void openDebugView(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    /**
     * App-open ads are built with the application context and never look up the home activity, so
     * unlike the other formats this path does not return null. The network request is reported
     * right after loadAd because there is no bid step in between.
     */
    @Override
    public MaxAppOpenAd doLoadAppOpenAd(String unitId, Map<String, Object> params) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadAppOpenAd：" + unitId);
        }
        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(unitId, getApplicationCtx());
        Utils.setAppOpenUID2Token(getApplicationCtx(), appOpenAd);
        if (Utils.isDisableRetry(params)) {
            appOpenAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable app open auto retry, adUnitId:" + unitId);
            }
        }
        // The revenue callback is where an app-open impression is reported. It sends a
        // show-received event and an action with code 1 under the unit's current request id. The
        // bundles carry a null slot because app-open loads request no Amazon bid.
        appOpenAd.setRevenueListener(new RevenueListener(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "AppOpenAd onAdRevenuePaid " + unitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
            }
            notifyAdShowReceived(unitId, getAdRequestId(unitId), false, Utils.getMaxAdUnitBundle(ad, null));
            notifyADAction(1, unitId, getAdRequestId(unitId), Utils.getMediationCallbackBundle(ad, null));
        }));
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdLoaded " + unitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                notifyLoadSuccess(unitId, getAdRequestId(unitId), Utils.getMediationCallbackBundle(ad, null));
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdLoadFailed " + unitId);
                }
                // MAX load errors are converted to the SDK's error type by Utils.convertAdError
                // before being reported.
                notifyLoadError(unitId, getAdRequestId(unitId), Utils.convertAdError(maxError));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdDisplayed " + unitId);
                }
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdHidden " + unitId);
                }
                notifyAdClose(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, null));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, null));
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdDisplayFailed " + unitId);
                }
                // A display failure carries both the converted error and a bundle built from the
                // ad and the raw MAX error.
                notifyShowError(unitId, getAdRequestId(unitId),
                        Utils.convertAdError(error),
                        Utils.getMaxAdShowErrorBundle(ad, null, error));
            }
        });
        // The MAX load is started first and the network request is reported afterwards.
        appOpenAd.loadAd();
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        return appOpenAd;
    }

    @Override
    public MaxAdView doLoadBannerAd(String unitId, BannerSize size, Map<String, Object> params) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadBannerAd：" + unitId);
        }
        // Banner, interstitial, rewarded and native loads need the home activity. When there is
        // none, the load ends by returning null, and no listener is called.
        Activity activity = getHomeActivity();
        if (activity == null) {
            return null;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadBannerAd：" + activity.getLocalClassName());
        }
        MaxAdView bannerView;
        // HEIGHT_LARGE maps to a medium rectangle of 300 by 250 dp, converted to pixels. Every
        // other BannerSize falls through to a standard banner.
        if (size == BannerSize.HEIGHT_LARGE) {
            bannerView = new MaxAdView(unitId, MaxAdFormat.MREC, activity);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(
                    AppLovinSdkUtils.dpToPx(activity, 300), AppLovinSdkUtils.dpToPx(activity, 250)));
        } else {
            bannerView = new MaxAdView(unitId, activity);
            // The height comes from the fixed banner size when adaptive banners are disabled, and
            // otherwise from the adaptive size for this activity. It is in dp and converted to
            // pixels: for example, a 60 dp height on a screen with density 2 gives 120 px. The
            // width fills the parent.
            int height = AdaptiveBannerUtil.isDisableAdaptiveBanner() ?
                    MaxAdFormat.BANNER.getSize().getHeight() : MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
            int heightPx = AppLovinSdkUtils.dpToPx(activity, height);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
            // The adaptive extra is set only in the adaptive branch, so the requested creative
            // matches the height chosen above.
            if (!AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
                bannerView.setExtraParameter("adaptive_banner", "true");
            }
        }
        // The UID2 token is applied before the first load and applied again after each successful
        // load in onAdLoaded.
        Utils.setMaxAdViewUID2Token(getApplicationCtx(), bannerView);
        bannerView.setGravity(Gravity.CENTER);
        if (Utils.isDisableRetry(params)) {
            bannerView.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable banner auto retry, adUnitId:" + unitId);
            }
        }
        // In test mode a Boolean local extra is attached. Banner, interstitial and rewarded loads
        // set it; app-open and native loads do not.
        if (BaseMinovexAd.isTestMode()) {
            bannerView.setLocalExtraParameter("pm_test_mode", Boolean.TRUE);
        }

        // The Amazon slot id is resolved once per load and captured by every callback below.
        // Revenue, load, click and show-error bundles therefore all name the same slot, which may
        // be null when no slot applies.
        String amazonSlotId = AmazonBidHelper.getSlotId(AdType.BANNER, params);

        // doShowBannerAd only attaches the view and starts refresh, and never reports a show call.
        // This revenue callback therefore reports the show call as well as the show-received and
        // action events, once for each paid impression, including those from auto-refresh. The
        // request id is looked up by unit id and network placement, matching the id stored when
        // that creative loaded.
        bannerView.setRevenueListener(new RevenueListener(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Banner onAdRevenuePaid " + unitId + "adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
            }
            String requestId = Utils.getBannerRequestId(unitId, ad.getNetworkPlacement());
            notifyCallAdShow(unitId, requestId, false);
            notifyAdShowReceived(unitId, requestId, false, Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            notifyADAction(1, unitId, requestId, Utils.getMediationCallbackBundle(ad, amazonSlotId));
        }));

        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (bannerView.getParent() == null) {
                    // banner not attached on the screen, so stop refreshing it
                    bannerView.stopAutoRefresh();
                }
                // The request id is stored per unit and network placement before being read back.
                // Revenue, click and display-failure callbacks for this creative then resolve the
                // same id. The network request is reported here rather than after loadAd, so loads
                // started by auto-refresh are counted too.
                Utils.storeBannerRequestId(unitId, ad.getNetworkPlacement());
                String requestId = Utils.getBannerRequestId(unitId, ad.getNetworkPlacement());
                notifyNetworkRequest(unitId, requestId);
                notifyLoadSuccess(unitId, requestId, Utils.getMediationCallbackBundle(ad, amazonSlotId));
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onLoad " + unitId);
                }
                // The token is applied again after each load, so the next refresh request carries
                // it.
                Utils.setMaxAdViewUID2Token(getApplicationCtx(), bannerView);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdLoadFailed " + maxError);
                }
                // A failed load has no ad and so no network placement, so the no-argument
                // getBannerRequestId is used. The reports use adUnitId as passed by MAX rather
                // than the captured unitId.
                String requestId = Utils.getBannerRequestId();
                notifyNetworkRequest(adUnitId, requestId);
                notifyLoadError(adUnitId, requestId, Utils.convertAdError(maxError));
            }

            // Displayed and hidden do nothing for banners, because impressions are reported
            // through the revenue listener.
            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdClicked " + unitId);
                }
                notifyAdClick(unitId, Utils.getBannerRequestId(unitId, ad.getNetworkPlacement()), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdDisplayFailed " + unitId);
                }
                notifyShowError(unitId, Utils.getBannerRequestId(unitId, ad.getNetworkPlacement()),
                        Utils.convertAdError(maxError),
                        Utils.getMaxAdShowErrorBundle(ad, amazonSlotId, maxError));
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });

        // request an Amazon bid first, then load the MAX banner with its result
        AmazonBidHelper.loadBannerBid(amazonSlotId, size, new AmazonBidHelper.BidCallback() {
            // Each of the three bid outcomes ends in exactly one loadAd call, so the MAX banner
            // loads whether or not a bid arrives. A successful bid attaches its response and a
            // failure attaches the Amazon error, each under its own local extra key. With no bid,
            // the banner loads with neither. Load results then reach the caller only through the
            // listener above.
            @Override
            public void onSuccess(@NonNull DTBAdResponse bidResponse) {
                bannerView.setLocalExtraParameter("amazon_ad_response", bidResponse);
                bannerView.loadAd();
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                bannerView.setLocalExtraParameter("amazon_ad_error", adError);
                bannerView.loadAd();
            }

            @Override
            public void onNoBid() {
                bannerView.loadAd();
            }
        });

        return bannerView;
    }

    /**
     * Interstitials are built against the home activity and wait for the Amazon bid outcome before
     * loading. Unlike banners, the network request is reported right after loadAd in each bid
     * outcome, using the unit's current request id.
     */
    @Override
    public MaxInterstitialAd doLoadInterstitialAd(String unitId, Map<String, Object> params) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadInterAd：" + unitId);
        }
        Activity activity = getHomeActivity();
        if (activity == null) {
            return null;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadInterAd：" + activity.getLocalClassName());
        }
        String amazonSlotId = AmazonBidHelper.getSlotId(AdType.INTERSTITIAL, params);

        final MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(unitId, activity);
        Utils.setInterUID2Token(getApplicationCtx(), maxInterstitialAd);
        if (Utils.isDisableRetry(params)) {
            maxInterstitialAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable inter auto retry, adUnitId:" + unitId);
            }
        }
        if (BaseMinovexAd.isTestMode()) {
            maxInterstitialAd.setLocalExtraParameter("pm_test_mode", Boolean.TRUE);
        }
        // Impressions are reported as for app-open ads, but the bundles name the Amazon slot
        // resolved for this load.
        maxInterstitialAd.setRevenueListener(new RevenueListener(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "InterstitialAd onAdRevenuePaid " + unitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
            }
            notifyAdShowReceived(unitId, getAdRequestId(unitId), false, Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            notifyADAction(1, unitId, getAdRequestId(unitId), Utils.getMediationCallbackBundle(ad, amazonSlotId));
        }));
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdLoaded " + unitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                notifyLoadSuccess(unitId, getAdRequestId(unitId), Utils.getMediationCallbackBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdLoadFailed " + adUnitId);
                }
                // Load failures use the adUnitId passed by MAX both as the unit and for the
                // request id lookup, while the other callbacks use the captured unitId.
                notifyLoadError(adUnitId, getAdRequestId(adUnitId), Utils.convertAdError(maxError));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdDisplayed " + unitId);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdHidden " + unitId);
                }
                notifyAdClose(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdDisplayFailed " + unitId);
                }
                notifyShowError(unitId, getAdRequestId(unitId),
                        Utils.convertAdError(maxError),
                        Utils.getMaxAdShowErrorBundle(ad, amazonSlotId, maxError));
            }
        });

        // request an Amazon bid first, then load the MAX interstitial with its result
        AmazonBidHelper.loadInterstitialBid(amazonSlotId, new AmazonBidHelper.BidCallback() {
            // Each bid outcome starts exactly one load and then reports the network request.
            // Success passes the bid response as a local extra, and failure passes the Amazon
            // error.
            @Override
            public void onSuccess(@NonNull DTBAdResponse bidResponse) {
                maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", bidResponse);
                maxInterstitialAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxInterstitialAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onNoBid() {
                maxInterstitialAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }
        });

        return maxInterstitialAd;
    }

    /**
     * Native loads request no Amazon bid and set no test-mode extra, so their bundles always carry
     * a null slot. Unlike the other formats, nothing is logged before the activity check.
     */
    @Override
    public MaxNativeAdLoader doLoadNativeAd(String unitId, Map<String, Object> params) {
        Activity activity = getHomeActivity();
        if (activity == null) {
            return null;
        }

        final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(unitId, activity);
        Utils.setNativeUID2Token(getApplicationCtx(), nativeAdLoader);
        if (Utils.isDisableRetry(params)) {
            nativeAdLoader.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable native auto retry, adUnitId:" + unitId);
            }
        }

        // A paid impression is the native show signal. Both events use one request id, looked up
        // once at callback time.
        nativeAdLoader.setRevenueListener(new RevenueListener(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Native onAdRevenuePaid " + unitId + "adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
            }
            String requestId = getAdRequestId(unitId);
            notifyAdShowReceived(unitId, requestId, false, Utils.getMaxAdUnitBundle(ad, null));
            notifyADAction(1, unitId, requestId, Utils.getMediationCallbackBundle(ad, null));
        }));

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdLoaded " + unitId);
                }
                // The MaxAd itself is passed on with the success report. The nativeAdView argument
                // is not used, because rendering happens later in doShowNativeAd with a cached
                // view.
                notifyLoadSuccess(unitId, getAdRequestId(unitId), ad, Utils.getMediationCallbackBundle(ad, null));
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdLoadFailed " + unitId);
                }
                notifyLoadError(unitId, getAdRequestId(unitId), Utils.convertAdError(maxError));
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, null));
            }

            // On expiry, the ad is destroyed and the unit's entry is removed from mCachedAdMap,
            // which makes isValid return false for this loader. The expiry is then reported as a
            // load error with the Timeout code.
            @Override
            public void onNativeAdExpired(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdExpired " + unitId);
                }
                nativeAdLoader.destroy(ad);
                mCachedAdMap.remove(unitId);
                notifyLoadError(unitId, getAdRequestId(unitId), com.minovex.adsdk.common.util.AdError.Timeout);
            }
        });
        // As with app-open ads, the load starts immediately and the network request is reported
        // right after it.
        nativeAdLoader.loadAd();
        notifyNetworkRequest(unitId, getAdRequestId(unitId));

        return nativeAdLoader;
    }

    /**
     * The show call is reported right after showAd returns, without waiting for onAdDisplayed. The
     * impression itself is reported by the revenue listener.
     */
    @Override
    public void doShowAppOpenAd(String unitId, MaxAppOpenAd maxAppOpenAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showAppOpenAd: " + unitId);
        }
        maxAppOpenAd.showAd();
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Makes the banner visible, resumes auto-refresh and places it as the only child of container,
     * centered, full width and content height. The container is cleared first, so a banner that
     * already sat in this container has no parent by the time of the check below.
     */
    @Override
    public void doShowBannerAd(String unitId, MaxAdView bannerAdView, ViewGroup container) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showBanner: " + unitId);
        }
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.startAutoRefresh();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        container.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // If the banner still belongs to another ViewGroup, every child of that group is removed,
        // not just the banner, because addView throws for a view that already has a parent.
        if (bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdView.getParent()).removeAllViews();
        }
        container.addView(bannerAdView, layoutParams);
    }


    @Override
    public void doShowInterstitialAd(String unitId, MaxInterstitialAd maxInterstitialAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showInterAd: " + unitId);
        }
        // A missing home activity is reported as a show failure without a request id, and the ad
        // is not shown.
        Activity homeActivity = getHomeActivity();
        if (homeActivity == null) {
            notifyShowError(unitId, com.minovex.adsdk.common.util.AdError.AdShowFail.extra("home activity is null"));
            return;
        }
        maxInterstitialAd.showAd(homeActivity);
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Renders the loaded MaxAd into the cached view for adLayout, then moves that view into
     * container. The view is shared per layout, so showing a second native ad with the same layout
     * re-renders that view and takes it out of the first container.
     */
    @Override
    public void doShowNativeAd(String unitId, MaxNativeAdLoader nativeAdLoader, MaxAd maxAd, ViewGroup container, int adLayout) {
        MaxNativeAdView maxNativeAdView = createNativeAdView(adLayout);
        long start = System.currentTimeMillis();
        // The logged time covers only this render call.
        nativeAdLoader.render(maxNativeAdView, maxAd);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "render native ad cost time:" + (System.currentTimeMillis() - start));
        }

        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        // The cached view may still sit in another container, and addView throws for a view with
        // a parent.
        if (maxNativeAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maxNativeAdView.getParent()).removeView(maxNativeAdView);
        }
        container.addView(maxNativeAdView);
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Follows the interstitial flow, including the Amazon bid and the per-outcome network report.
     * The rewarded object comes from the library's getInstance factory for the unit id and
     * activity, while the other full-screen formats are built with constructors.
     */
    @Override
    public MaxRewardedAd doLoadRewardedVideoAd(String unitId, Map<String, Object> params) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadRewardAd：" + unitId);
        }
        Activity activity = getHomeActivity();
        if (activity == null) {
            return null;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadRewardAd：" + activity.getLocalClassName());
        }

        String amazonSlotId = AmazonBidHelper.getSlotId(AdType.REWARDED, params);
        final MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        Utils.setRewardUID2Token(getApplicationCtx(), maxRewardedAd);
        if (Utils.isDisableRetry(params)) {
            maxRewardedAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable reward auto retry, adUnitId:" + unitId);
            }
        }
        if (BaseMinovexAd.isTestMode()) {
            maxRewardedAd.setLocalExtraParameter("pm_test_mode", Boolean.TRUE);
        }
        maxRewardedAd.setRevenueListener(new RevenueListener(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "RewardedAd onAdRevenuePaid " + unitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
            }
            notifyAdShowReceived(unitId, getAdRequestId(unitId), false, Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            notifyADAction(1, unitId, getAdRequestId(unitId),  Utils.getMediationCallbackBundle(ad, amazonSlotId));
        }));
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdLoaded " + unitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                notifyLoadSuccess(unitId, getAdRequestId(unitId), Utils.getMediationCallbackBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, getAdRequestId(adUnitId), Utils.convertAdError(maxError));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdDisplayed " + unitId);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdHidden " + unitId);
                }
                notifyAdClose(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            // Video start and completion are ignored; the reward is reported only from
            // onUserRewarded.
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onUserRewarded " + unitId);
                }
                // The reward grant is reported through notifyRewardedVideoCompleted, with the same
                // slot bundle as the other callbacks.
                notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), Utils.getMaxAdUnitBundle(ad, amazonSlotId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdDisplayFailed " + unitId);
                }
                notifyShowError(unitId, getAdRequestId(unitId),
                        Utils.convertAdError(maxError),
                        Utils.getMaxAdShowErrorBundle(ad, amazonSlotId, maxError));
            }
        });
        // Each bid outcome starts exactly one load and then reports the network request, as for
        // interstitials.
        AmazonBidHelper.loadRewardedBid(amazonSlotId, new AmazonBidHelper.BidCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse bidResponse) {
                maxRewardedAd.setLocalExtraParameter("amazon_ad_response", bidResponse);
                maxRewardedAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxRewardedAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onNoBid() {
                maxRewardedAd.loadAd();
                notifyNetworkRequest(unitId, getAdRequestId(unitId));
            }
        });
        return maxRewardedAd;
    }

    @Override
    public void doShowRewardedVideoAd(String unitId, MaxRewardedAd rewardedAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showRewardAd: " + unitId);
        }
        // With no home activity, the show fails with a report and no request id, matching the
        // interstitial path.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(unitId, com.minovex.adsdk.common.util.AdError.AdShowFail.extra("home activity is null"));
            return;
        }
        rewardedAd.showAd(activity);
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Delegates to Utils; the set is not built here.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        return Utils.getAdShowActivitySet();
    }

    @Override
    public String getPlatform() {
        return Platform.APPLOVINMAX.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Fixed version string reported for this adapter; it is not read from the MAX SDK at run
        // time.
        return "12.5.0.50110";
    }

    /**
     * Stops auto-refresh only for a banner that is attached to a parent. Detached banners are
     * skipped; onAdLoaded already stops refresh for a banner that loads while unattached. Unlike
     * most logs here, this one is not gated by LogUtil.isShowLog.
     */
    @Override
    public void pauseBanner(MaxAdView maxAdView) {
        if (maxAdView.getParent() == null) {
            return;
        }
        maxAdView.stopAutoRefresh();
        LogUtil.i(TAG, "pauseBanner");
    }

    /**
     * Restarts auto-refresh only for an attached banner. A banner that is off screen stays paused
     * until doShowBannerAd attaches it and starts refresh itself.
     */
    @Override
    public void resumeBanner(MaxAdView maxAdView) {
        if (maxAdView.getParent() == null) {
            return;
        }
        maxAdView.startAutoRefresh();
        LogUtil.i(TAG, "resumeBanner");
    }

    /**
     * Full-screen formats are valid when MAX reports them ready. A native loader is valid while
     * mCachedAdMap holds an entry for its unit id, which expiry removes. A banner view always
     * counts as valid. Any other object, including null, is not valid.
     */
    @Override
    public boolean isValid(Object adObj) {
        if (adObj instanceof MaxInterstitialAd) {
            return ((MaxInterstitialAd) adObj).isReady();
        } else if (adObj instanceof MaxRewardedAd) {
            return ((MaxRewardedAd) adObj).isReady();
        } else if (adObj instanceof MaxNativeAdLoader) {
            return mCachedAdMap.containsKey(((MaxNativeAdLoader) adObj).getAdUnitId());
        } else if (adObj instanceof MaxAppOpenAd) {
            return ((MaxAppOpenAd) adObj).isReady();
        } else if (adObj instanceof MaxAdView) {
            return true;
        }
        return false;
    }

    /**
     * Initialization is handed to MaxInitHelper with the application, init params and listener.
     */
    @Override
    public void initSdk(Application application, String appId, Map<String, Object> initParams, IInitListener iInitListener) {
        MaxInitHelper.init(application, initParams, iInitListener);
    }

}
