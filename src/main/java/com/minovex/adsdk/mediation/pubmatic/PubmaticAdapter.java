/*
 * Adapts the PubMatic SDK to MediationAdapter for banner and interstitial ads, and answers native,
 * rewarded video and splash loads and shows with AdTypeNotSupport. initSdk stores the publisher ID
 * and profile ID that both loads pass to the SDK, so a load made before it sends an empty
 * publisher ID and profile 0. Each load builds the SDK object, attaches a listener holding this
 * adapter, the placement and the request, and records the object on the RequestAd as its loading
 * ad. destroyLoadingAd works on that loading object, and destroy works on the one held by a
 * ResponseAd. Both pick their action by the object's type.
 */
package com.minovex.adsdk.mediation.pubmatic;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import b.k.a.b.c.d_2;
import b.k.a.b.f_2;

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

import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class PubmaticAdapter extends MediationAdapter {
    private final static String TAG = "ADSDK_PubmaticAdapter";
    /**
     * Set from appId in initSdk and empty until then.
     */
    private String PUB_ID = "";// pubId 合作伙伴ID
    /**
     * Stays 0 when appConfig has no non-empty String under "appKey".
     */
    private int PROFILE_ID = 0;// profileId
    private Application mApplication;
    private b.k.a.d.c.b_2.a_2 mInterstitialPOBListener;

    @Override
    public String getPlatform() {
        return Platform.PUBMATIC.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "1.8.2.41400";
    }

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> appConfig, IInitListener listener) {
        LogUtil.i(TAG, "enter pubmatic init method ");
        mApplication = application;
        try {
            PUB_ID = appId;
            if (appConfig != null) {
                // The profile ID comes as a String under "appKey", so "12345" becomes 12345. A
                // non-numeric value throws NumberFormatException, which the catch below turns into
                // AdapterInitFail, and PUB_ID keeps the value already assigned.
                Object profileId = appConfig.get("appKey");//id 合作伙伴PofileId
                if (profileId instanceof String && !TextUtils.isEmpty((String) profileId)) {
                    PROFILE_ID = Integer.valueOf((String) profileId);
                }
            }
            d_2 pobEnvironment = new d_2();
            String packageName = application.getPackageName();
            // No store URL is set on the environment object when the package name is empty.
            if (!TextUtils.isEmpty(packageName)) {//尝试为应用构建可访问的Play商店url
                URL appStoreUrl = new URL("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
                pobEnvironment.a(appStoreUrl);
            }
            b.k.a.b.a_2.a(pobEnvironment);
            // onSuccess is called inside the try, so an exception thrown from it also reaches
            // onError.
            listener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(AdError.AdapterInitFail.extra(e.getMessage()));
        }
    }

    @Override
    public void doLoadBannerAd(final String placementId, final RequestAd ad, BannerSize size) {
        // Built with the application context. The stored IDs are then passed in, and the listener
        // also gets the banner object.
        b.k.a.d.a.c_2 bannerAd = new b.k.a.d.a.c_2(getApplicationCtx());
        bannerAd.a(PUB_ID, PROFILE_ID, placementId, b.k.a.b.b_2.a);
        bannerAd.setListener(new PubmaticBannerListener(
                this, placementId, ad, bannerAd
        ));
        // Stored so destroyLoadingAd can release it while the request is still in flight.
        ad.withLoadingAd(bannerAd);
        // The request goes through a PubmaticBannerLoadRunnable handed to ExecutorUtils, and
        // notifyNetworkRequest is called after that hand-off.
        ExecutorUtils.runExecutorService(new PubmaticBannerLoadRunnable(
                this, bannerAd
        ));

        notifyNetworkRequest(placementId, getAdRequestId(ad));
    }

    @Override
    public void doLoadNativeAd(final String placementId, final RequestAd ad) {
        notifyLoadError(placementId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(final String placementId, final RequestAd ad) {
        notifyLoadError(placementId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(final String placementId, final RequestAd ad, AdSize adSize) {
        notifyLoadError(placementId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(final String placementId, final RequestAd ad) {
        // Unlike the banner, the IDs go to the constructor and no executor is used. The listener
        // is attached and the object stored on the request before e() is called.
        b.k.a.d.c.b_2 interstitialAd = new b.k.a.d.c.b_2(getApplicationCtx(),
                PUB_ID, PROFILE_ID, placementId);

        interstitialAd.a(new PubmaticInterstitialListener(
                this, placementId, ad
        ));
        ad.withLoadingAd(interstitialAd);
        interstitialAd.e();
        notifyNetworkRequest(placementId, getAdRequestId(ad));
    }

    @Override
    public boolean isValid(String placementId) {
        // Valid only while a cached, unexpired response exists for the placement.
        if (!mCacheMaps.containsKey(placementId)) return false;
        ResponseAd ad = mCacheMaps.get(placementId);
        if (ad.isExpired()) {
            return false;
        }
        return true;
    }

    @Override
    public void destroy(ResponseAd ad) {
        // A null ad, or one holding neither SDK type, is ignored. For a banner, the listener is
        // set to null before b() is called.
        if (ad == null) return;
        Object obj = ad.getAd();
        if (obj instanceof b.k.a.d.a.c_2) {
            b.k.a.d.a.c_2 bannerAd = (b.k.a.d.a.c_2) obj;
            bannerAd.setListener(null);
            bannerAd.b();
        } else if (obj instanceof b.k.a.d.c.b_2) {
            ((b.k.a.d.c.b_2) obj).a();
        }
    }


    @Override
    public void destroyLoadingAd(RequestAd ad) {
        if (ad == null) return;
        // Same dispatch as destroy, but on the object stored by withLoadingAd during the load.
        Object obj = ad.getLoadingAd();
        if (obj instanceof b.k.a.d.a.c_2) {
            b.k.a.d.a.c_2 bannerAd = (b.k.a.d.a.c_2) obj;
            bannerAd.setListener(null);
            bannerAd.b();
        } else if (obj instanceof b.k.a.d.c.b_2) {
            ((b.k.a.d.c.b_2) obj).a();
        }
    }

    @Override
    protected void doShowSplashAd(String placementId, ResponseAd ad, ViewGroup viewGroup) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowNativeAd(String placementId, ResponseAd ad, ViewGroup viewGroup, int adChoiceLogoGravity) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String placementId, ResponseAd ad, ViewGroup viewGroup) {
        // The banner object is itself a View, so it is added straight to the container.
        b.k.a.d.a.c_2 adView = (b.k.a.d.a.c_2) ad.getAd();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.removeAllViews();

        // Height is fixed at 50 dp, converted to pixels with the application context, while the
        // width wraps content.
        final int height = DeviceUtil.getPxFromDP(mApplication, 50);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER);
        // The banner is taken off its old parent first because addView throws
        // IllegalStateException for a view that already has a parent.
        ViewParent viewParent = adView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        viewGroup.addView(adView, layoutParams);
        notifyCallAdShow(placementId, getAdRequestId(ad), true);
    }

    @Override
    protected void doShowInterstitialAd(String placementId, ResponseAd ad) {
        // Unlike the Pangle adapter, no Activity is looked up here. The show is made through f()
        // on the loaded object.
        b.k.a.d.c.b_2 interstitialAd = (b.k.a.d.c.b_2) ad.getAd();
        interstitialAd.f();
        notifyCallAdShow(placementId, getAdRequestId(ad), false);
    }

    @Override
    protected void doShowRewardedVideoAd(String placementId, ResponseAd ad) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Builds a new set on each call with the SDK's video player, full-screen and in-app
        // browser activity class names.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        hashSet.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        hashSet.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        return hashSet;
    }

    /**
     * The log line is written only when logging is on. 1002 maps to NoFill and 1003 to
     * NetworkError. Other codes become AdLoadFail carrying the code and message.
     */
    public static AdError convertAdError(String pid, f_2 error) {
        if (LogUtil.isShowLog()) {
            LogUtil.w(TAG, String.format(Locale.US, "load fail: %s: errorcode=%d, msg =%s", pid, error.a(), error.b()));
        }
        //PubMatic Error Code: 1002, PubMatic Error Message: We were not able to find an ad to match your request.
        if (error.a() == 1002) {
            return AdError.NoFill;
        } else if (error.a() == 1003) {
            return AdError.NetworkError;
        }
        // For example, code 1004 with message "x" gives "pubmatic: errorCode=1004   msg =  x".
        return AdError.AdLoadFail.extra("pubmatic: errorCode=" + error.a() + "   msg =  " + error.b());
    }


}
