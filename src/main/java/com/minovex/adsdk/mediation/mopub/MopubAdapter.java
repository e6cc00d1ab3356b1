/*
 * Connects the MoPub SDK to the mediation framework. init configures and starts MoPub, stores the
 * native layouts for each ad unit and registers an activity watcher, and reset undoes those steps.
 * Each doLoad method creates a MoPub object, attaches it to the RequestAd and lets a listener
 * class bound to the ad unit report the result. Each doShow method takes the loaded object back
 * out of the ResponseAd. Banners and interstitials use one object per request, rewarded videos go
 * through MoPub's static API by ad unit id, native ads reuse one MPNative loader per ad unit, and
 * splash ads are refused at load and at show.
 */
package com.minovex.adsdk.mediation.mopub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;

public class MopubAdapter extends MediationAdapter {

    public static final String TAG = "ADSDK_Adapter.Mopub";

    /**
     * Native layout resource for each ad unit, taken from the "nativeLayouts" init extra. It is
     * null until init supplies it and again after reset, and a unit missing from it cannot load
     * native ads.
     */
    private Map<String, Integer> mNativeLayoutResMap;

    /**
     * One native loader per ad unit, filled by doLoadNativeAd and read back by doShowNativeAd to
     * get the ViewBinder the ad was loaded with.
     */
    private final Map<String, MPNative> mMPNativeMap = new HashMap<>();

    /**
     * Registered on the Application in init and removed in reset; onActivityResumed is the only
     * callback that does anything.
     */
    private @NonNull
    Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                String name = activity.getClass().getName();
                // The match is on the exact class name, so only MoPub's full-screen activity
                // causes LifecycleManager to block.
                if (name.equals("com.mopub.mobileads.MoPubFullscreenActivity")) {
                    Log.i("minkeBlockBack", "true");
                    LifecycleManager.getInstance().block(true);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Autorefresh is off, so the view loads only when loadAd is called, giving one load per
     * request. BannerSize goes through Utils.getAdSize, e.g. HEIGHT_MEDIUM gives HEIGHT_90. A null
     * view is ignored.
     */
    private void setMopubViewAttribute(MoPubView mopubView, String adUnitId, BannerSize size) {
        if (mopubView == null) return;

        mopubView.setAutorefreshEnabled(false);
        MoPubView.MoPubAdSize adSize = Utils.getAdSize(size);
        mopubView.setAdSize(adSize);
        mopubView.setAdUnitId(adUnitId);
    }

    @Override
    public void destroy(String adUnitId) {
        // After the base cleanup, any native loader kept for this unit is removed and destroyed,
        // so the next native load for the unit builds a fresh MoPubNative.
        super.destroy(adUnitId);
        LogUtil.i(TAG, "destroy()  adunitid = " + adUnitId);
        if (mMPNativeMap.containsKey(adUnitId)) {
            MPNative nativeAdItem = mMPNativeMap.remove(adUnitId);
            nativeAdItem.destroy();
        }

    }

    /**
     * Destroys whatever object a load stored with withLoadingAd. Rewarded videos never store one,
     * so they and any other type fall through untouched.
     */
    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        if (requestAd == null) return;

        Object object = requestAd.getLoadingAd();
        if (object instanceof NativeAd) {
            ((NativeAd) object).destroy();
        } else if (object instanceof MoPubView) {
            ((MoPubView) object).destroy();
        } else if (object instanceof MoPubInterstitial) {
            ((MoPubInterstitial) object).destroy();
        }
    }

    /**
     * The view is stored on the request before loadAd so destroyLoadingAd can reach it while the
     * load is still running. Results arrive through MopubBannerListener, not through the listener
     * parameter.
     */
    @Override
    public void doLoadBannerAd(String adUnitId, RequestAd requestAd, BannerSize size, Adapter.IAdLoadListener listener) {
        MoPubView mopubView = new MoPubView(getApplicationCtx());
        setMopubViewAttribute(mopubView, adUnitId, size);
        mopubView.setBannerAdListener(new MopubBannerListener(this, adUnitId));

        requestAd.withLoadingAd(mopubView);

        mopubView.loadAd();

    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, RequestAd requestAd, Adapter.IAdLoadListener listener) {
        // Built with the current activity, unlike the banner and native loaders, which use the
        // application context.
        MoPubInterstitial interstitial = new MoPubInterstitial(getCurActivity(), adUnitId);
        interstitial.setInterstitialAdListener(new MopubInterstitialListener(this, adUnitId));

        requestAd.withLoadingAd(interstitial);

        interstitial.load();
    }

    @Override
    public void doLoadNativeAd(final String adUnitId, final RequestAd requestAd, final Adapter.IAdLoadListener listener) {
        // The ViewBinder needs a layout resource, so the load fails at once when no layout was
        // configured for this unit.
        if (mNativeLayoutResMap != null && mNativeLayoutResMap.containsKey(adUnitId)) {
            int layoutRes = mNativeLayoutResMap.get(adUnitId);

            //一个广告id对应一个mopubnative
            MPNative mpNativeItem = null;

            MoPubNative moPubNative;
            // Reuses the unit's existing loader when one is kept. Otherwise a new MoPubNative is
            // created with a network listener bound to this unit.
            if (mMPNativeMap.containsKey(adUnitId)) {
                mpNativeItem = mMPNativeMap.get(adUnitId);
            } else {
                moPubNative = new MoPubNative(getApplicationCtx(), adUnitId, new MopubNativeNetworkListener(this, adUnitId));
                mpNativeItem = new MPNative(moPubNative);
            }

            // These view ids are this module's own resources, so every configured layout must
            // contain views with these ids.
            ViewBinder viewBinder = new ViewBinder.Builder(layoutRes)
                    .mainImageId(R.id.adMediaView)
                    .iconImageId(R.id.adIconImg)
                    .titleId(R.id.adTitleTv)
                    .textId(R.id.adDescTv)
                    .callToActionId(R.id.adBtn)
                    .privacyInformationIconImageId(R.id.adChoices)
                    .build();

            mpNativeItem.viewBinder = viewBinder;
            mpNativeItem.nativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            // A new renderer is registered on every load, including on a reused loader.
            mpNativeItem.moPubNative.registerAdRenderer(mpNativeItem.nativeAdRenderer);

            mpNativeItem.moPubNative.makeRequest();

            // The item is stored after the request starts so doShowNativeAd and destroy can find
            // it. Putting a reused item again just replaces it with itself.
            mMPNativeMap.put(adUnitId, mpNativeItem);
        } else {
            LogUtil.i(TAG, "no layoutRes found:" + " " + adUnitId);
            notifyLoadError(adUnitId, AdError.AdLoadFail.extra("no layoutRes found"));
        }
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd, Adapter.IAdLoadListener listener) {
        // The rewarded-video listener is set through a static MoPub call, not on a per-request
        // object, so it is shared across ad units. Nothing is attached to the request on this
        // path.
        MoPubRewardedVideos.setRewardedVideoListener(new MopubRewardedVideoListener(this, adUnitId));
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize size, Adapter.IAdLoadListener listener) {
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        // A view that already has a parent cannot be added to another ViewGroup. Clearing the old
        // parent's children detaches it before addView.
        MoPubView moPubView = (MoPubView) responseAd.getAd();
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        if (moPubView.getParent() instanceof ViewGroup) {
            ((ViewGroup) moPubView.getParent()).removeAllViews();
        }
        container.addView(moPubView);
        notifyAdShow(adUnitId);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        MoPubInterstitial moPubInterstitial = (MoPubInterstitial) responseAd.getAd();
        moPubInterstitial.show();
    }

    @Override
    protected void doShowNativeAd(final String adUnitId, ResponseAd responseAd, ViewGroup container, int position) {

        MPNative mpNativeItem = mMPNativeMap.get(adUnitId);

        // Returns silently when the unit's loader is gone, for example after destroy or reset, so
        // no view is added.
        if (mpNativeItem == null) {
            return;
        }

        NativeAd nativeAd = (NativeAd) responseAd.getAd();
        // Events from this ad go to a listener bound to this unit.
        nativeAd.setMoPubNativeEventListener(new MopubNativeEventListener(this, adUnitId));

        AdapterHelper adapterHelper = new AdapterHelper(LifecycleManager.getInstance().getApplication(),
                0, 10);
        // The view is built with the ViewBinder saved at load time, and no existing view is passed
        // in for reuse.
        View adView = adapterHelper.getAdView(null, container, nativeAd,
                mpNativeItem.viewBinder);
        container.removeAllViews();
        container.addView(adView);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        LogUtil.e(TAG, "not support splash ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public String getPlatform() {
        return Platform.MOPUB.getName();
    }

    @Override
    public void init(Application application, String appId, IInitListener listener, Map<String, Object> extras) {
        super.init(application, appId, listener, extras);

        // Unchecked cast: the extra must be a Map from ad unit ids to layout resource ids.
        if (extras != null && extras.containsKey("nativeLayouts")) {
            mNativeLayoutResMap = (Map<String, Integer>) extras.get("nativeLayouts");
        }

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);

        // MoPub logging is turned off in release builds and set to debug otherwise.
        builder.withLogLevel(BaseMinovexAd.isRelease() ? MoPubLog.LogLevel.NONE : MoPubLog.LogLevel.DEBUG)
                .withLegitimateInterestAllowed(true);

        // The result of initialization reaches the caller's listener through MopubInitListener.
        MoPub.initializeSdk(LifecycleManager.getInstance().getCurrentValidActivity(),
                builder.build(), new MopubInitListener(this, listener));

        LifecycleManager.getInstance().getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public boolean isValid(String adUnitId) {
        // A unit is valid only when a cached response exists for it and has not expired; an
        // expired entry gives false even though it is still in the map.
        if (!mCacheMaps.containsKey(adUnitId)) return false;
        return !mCacheMaps.get(adUnitId).isExpired();
    }

    @Override
    public void reset() {
        super.reset();

        // Every native loader is destroyed before the map is cleared. Dropping the layout map,
        // which init took from the app and is left as it is, means native loads fail until init
        // supplies layouts again.
        for (MPNative mpNativeItem : mMPNativeMap.values()) {
            mpNativeItem.destroy();
        }

        mMPNativeMap.clear();

        mNativeLayoutResMap = null;

        LifecycleManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Dispatches on type the same way destroyLoadingAd does, but on a loaded response instead
        // of a request that is still loading.
        Object object = responseAd.getAd();
        if (object instanceof NativeAd) {
            ((NativeAd) object).destroy();
        } else if (object instanceof MoPubView) {
            ((MoPubView) object).destroy();
        } else if (object instanceof MoPubInterstitial) {
            ((MoPubInterstitial) object).destroy();
        }
    }

    @Override
    public String getPlatformVersion() {
        return "5.15.0.39100";
    }
}
