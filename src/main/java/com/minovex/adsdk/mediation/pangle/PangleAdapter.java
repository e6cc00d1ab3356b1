/*
 * Adapts the Pangle SDK to the mediation layer's MediationAdapter contract for banner, rewarded
 * video and interstitial ads, and answers native and splash loads and shows with AdTypeNotSupport.
 * Initialization is passed to ExecutorUtils as a PangleInitRunnable. Each of the three supported
 * loads first checks mTTAdNative and fails with AdLoadFail while it is null. Otherwise a load
 * builds an AdSlot, reports the network request, and hands the SDK a listener that holds this
 * adapter, the placement and the request. Shows take the loaded object from the ResponseAd, attach
 * it to a container or the current Activity, and report the show call.
 */
package com.minovex.adsdk.mediation.pangle;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.ExecutorUtils;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

public class PangleAdapter extends MediationAdapter {
    /**
     * Volatile, so a value written on one thread is seen by the load methods on another without
     * locking. The load methods treat a null mTTAdNative as failed or unfinished initialization.
     */
    volatile TTAdManager ttAdManager;
    volatile TTAdNative mTTAdNative;

    Handler mHandler = new Handler(Looper.getMainLooper());
    private final static String TAG = "ADSDK_PangleAdapter";

    private static int ERROR_CODE_NOFILL = -3;

    /**
     * Passes this adapter along with the arguments so the runnable can report to the listener. The
     * appConfig map given to initSdk is not forwarded.
     */
    private void initInThread(final Application application, String appId, final IInitListener listener) {
        ExecutorUtils.runExecutorService(new PangleInitRunnable(
                this, application, appId, listener
        ));
    }


    @Override
    public void initSdk(final Application application, String appId, Map<String, Object> appConfig, final IInitListener initlistener) {
        initInThread(application, appId, initlistener);
    }

    @Override
    public void doLoadBannerAd(final String placementId, final RequestAd ad, BannerSize size) {
        // Fails before any network request is reported, so no request event is sent for a load
        // that never reached the SDK.
        if (mTTAdNative == null) {
            LogUtil.i(TAG, "doLoadBannerAd()   init failed ");
            notifyLoadError(placementId, getAdRequestId(ad), AdError.AdLoadFail.extra(" doLoadBannerAd() Pangle :mTTAdNative == null"));
            return;
        }
        // The slot always asks for a 320 by 50 express view, whatever BannerSize was passed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setExpressViewAcceptedSize(320,50)
                .build();

        // Reported before the load call so the request event comes before anything the listener
        // reports.
        notifyNetworkRequest(placementId, getAdRequestId(ad));
        mTTAdNative.loadBannerExpressAd(adSlot, new PangleBannerLoadListener(
                this, placementId, ad
        ));
    }

    @Override
    public void doLoadNativeAd(final String placementId, final RequestAd ad) {
        LogUtil.w(TAG, "not support natvie now");
        notifyLoadError(placementId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(final String placementId, final RequestAd ad, AdSize adSize) {
        LogUtil.w(TAG, "not support splash now");
        notifyLoadError(placementId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(final String placementId, final RequestAd ad) {
        if (mTTAdNative == null) {
            LogUtil.i(TAG, "loadRewardedVideoAd()   init failed ");
            notifyLoadError(placementId, getAdRequestId(ad), AdError.AdLoadFail.extra("loadRewardedVideoAd()  Pangle :mTTAdNative == null"));
            return;
        }
        // Screen size in dp, cut down by the int cast (411.4 becomes 411), and passed as the
        // accepted image size.
        int width = (int) DeviceUtil.getScreenWidthDp(getApplicationCtx());
        int height = (int) DeviceUtil.getScreenHeightDp(getApplicationCtx());
        // The reward name is empty, the amount is 1, and the user ID is a fixed string.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setRewardName("")
                .setRewardAmount(1)
                .setUserID("minovex_adsdk")
                .setOrientation(1) // vertical
                .build();
        notifyNetworkRequest(placementId, getAdRequestId(ad));
        mTTAdNative.loadRewardVideoAd(adSlot, new PangleRewardedLoadListener(
                this, placementId, ad
        ));
    }



    @Override
    public void doLoadInterstitialAd(final String placementId, final RequestAd ad) {
        if (mTTAdNative == null) {
            LogUtil.i(TAG, "loadInterstitialAd()   init failed ");
            notifyLoadError(placementId, getAdRequestId(ad), AdError.AdLoadFail.extra(" loadInterstitialAd() Pangle :mTTAdNative == null"));
            return;
        }
        int width = (int) DeviceUtil.getScreenWidthDp(getApplicationCtx());
        int height = (int) DeviceUtil.getScreenHeightDp(getApplicationCtx());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setOrientation(1) // vertical
                .build();
        notifyNetworkRequest(placementId, getAdRequestId(ad));
        // Interstitials are loaded as Pangle full-screen video ads, and doShowInterstitialAd casts
        // the result back to TTFullScreenVideoAd.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new PangleInterstitialLoadListener(
                this, placementId, ad
        ));
    }

    @Override
    public boolean isValid(String placementId) {
        // A placement is valid only when mCacheMaps holds a response for it and that response has
        // not expired.
        if (!mCacheMaps.containsKey(placementId)) return false;
        return !mCacheMaps.get(placementId).isExpired();
    }

    @Override
    public String getPlatform() {
        return Platform.PANGLE.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Asks TTAdSdk directly instead of TTAdManagerHolder.get, so no init check applies here.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public void destroy(ResponseAd ad) {

    }

    @Override
    protected void doShowSplashAd(String placementId, ResponseAd ad, ViewGroup viewGroup) {
        LogUtil.w(TAG, "not support splash now");
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String placementId, ResponseAd ad, ViewGroup viewGroup) {
        // ad.getAd() must hold a View or this cast throws.
        View bannerView = (View) ad.getAd();
        viewGroup.setVisibility(View.VISIBLE);
  
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // The container is cleared, and the banner is taken off any earlier parent by clearing
        // that parent, because ViewGroup.addView throws IllegalStateException for a view that
        // already has a parent.
        viewGroup.removeAllViews();
        ViewParent viewParent = bannerView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        viewGroup.addView(bannerView,layoutParams);
        notifyCallAdShow(placementId, getAdRequestId(ad),false);
    }

    @Override
    protected void doShowNativeAd(String placementId, ResponseAd ad, ViewGroup viewGroup, int adChoiceLogoGravity) {
        LogUtil.w(TAG, "not support natvie now");
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowInterstitialAd(String placementId, ResponseAd ad) {
        // Full-screen ads need an Activity. Without one the show fails with AdShowFail before
        // anything is cast or shown.
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(placementId, AdError.AdShowFail.extra("activity is null"));
            return;
        }

        TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) ad.getAd();
        // The interaction listener is set before showFullScreenVideoAd so callbacks raised during
        // the show reach the adapter.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new PangleInterstitialInteractionListener(
                this, placementId, ad
        ));
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        notifyCallAdShow(placementId, getAdRequestId(ad),false);
    }

    @Override
    protected void doShowRewardedVideoAd(String placementId, ResponseAd ad) {
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(placementId, AdError.AdShowFail.extra("activity is null"));
            return;
        }
        TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) ad.getAd();
        // Same order as the interstitial: the listener is attached before showRewardVideoAd.
        ttRewardVideoAd.setRewardAdInteractionListener(new PangleRewardedInteractionListener(
                this, placementId, ad
        ));
        ttRewardVideoAd.showRewardVideoAd(activity);
        notifyCallAdShow(placementId, getAdRequestId(ad),false);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Builds a new set on each call holding the fully qualified class names of the SDK's
        // landing page, video and interstitial activities.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.adapter.PangleAdInterstitialActivity");
        return hashSet;
    }


    /**
     * -2 maps to NetworkError and -3 to NoFill. Any other code becomes AdLoadFail carrying the
     * code and message, e.g. "Pangle :errorCode=5:msg=timeout".
     */
    public static AdError convertAdError(int errorCode, String msg) {
        if (errorCode == -2) {
            return AdError.NetworkError;
        } else if (errorCode == ERROR_CODE_NOFILL) {
            return AdError.NoFill;
        }
        return AdError.AdLoadFail.extra("Pangle :errorCode=" + errorCode + ":msg=" + msg);
    }

    @Override
    public void setConsent(boolean hasConsent) {
        // Only records consent in the base class. Nothing is passed to the Pangle SDK here.
        super.setConsent(hasConsent);

    }


}
