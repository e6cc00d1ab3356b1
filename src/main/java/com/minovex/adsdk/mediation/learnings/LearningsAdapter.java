/*
 * Connects the Learnings ad library to the mediation layer's MediationAdapter contract for banner
 * and interstitial ads. Native, rewarded video and splash requests are refused with
 * AdTypeNotSupport at both load and show time. initSdk passes the debug flag, luid and gaid to
 * Learnings before initializing it. Each load builds a new library ad object and attaches a
 * listener that turns library callbacks into the base class's notify calls, keyed by adUnitId and
 * the request id. The loaded object is wrapped in a ResponseAd, and the show methods, isValid and
 * destroy later unwrap it by cast or instanceof.
 */
package com.minovex.adsdk.mediation.learnings;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdLuid;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.learnings.Learnings;
import com.minovex.learnings.banner.AdView;
import com.minovex.learnings.core.AdSize;
import com.minovex.learnings.interstitial.InterstitialAd;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class LearningsAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_Adapter.Learnings";

    @Override
    public String getPlatformVersion() {
        return "2.0.2.41400";
    }

    /**
     * Maps a Learnings error onto the mediation AdError set. A null error becomes a generic load
     * failure, and the two codes noted below get their own errors. Any other code becomes
     * AdLoadFail with code and message in the extra text; for example, code 7 with message
     * "timeout" gives "learnings: errorCode=7   msg =  timeout".
     */
    public static AdError convertAdError(String adUnitId, com.minovex.learnings.AdError learningError) {
        if(learningError == null) {
            return AdError.AdLoadFail.extra("unKown");
        }
        // 4: no fill, 3: network error
        if(learningError.getErrorCode() == 4) {
            LogUtil.w(TAG, "no fill: " + adUnitId);
            return AdError.NoFill;
        } else if(learningError.getErrorCode() == 3) {
            LogUtil.w(TAG, "network error: " + adUnitId);
            return AdError.NetworkError;
        }

        return AdError.AdLoadFail.extra("learnings: errorCode=" + learningError.getErrorCode() + "   msg =  " + learningError.getErrorMsg());
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on every call and holds the fully qualified name of the Learnings
        // interstitial activity, so callers may change the returned set without affecting later
        // calls.
        HashSet<String> adActivitySet = new HashSet<>();
        adActivitySet.add("com.minovex.learnings.interstitial.InterstitialActivity");
        return adActivitySet;
    }

    @Override
    public String getPlatform() {
        return Platform.LEARNINGS.getName();
    }

    @Override
    public void initSdk(final Application context, String appkey, Map<String, Object> configMap, final IInitListener listener) {
        // Debug mode follows the mediation log flag, and the luid and gaid are handed over before
        // initializeSdk runs.
        Learnings.setDebug(BaseMinovexAd.isShowLog());
        Learnings.setLuid(AdLuid.getInstance().getLuid(context));
        Learnings.setGaid(AdGaid.getInstance().getGaid(context));
        Learnings.initializeSdk(context, appkey);
        // Success is reported as soon as initializeSdk returns, without waiting for any library
        // callback; configMap is not read.
        listener.onSuccess();
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize size) {
        // The banner is built on the application context and fixed at AdSize.BANNER, so the
        // requested BannerSize has no effect.
        final AdView adView = new AdView(getApplicationCtx());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new com.minovex.learnings.banner.AdListener() {
            @Override
            public void onAdLoaded() {
                // The AdView itself goes into the ResponseAd, which doShowBannerAd, isValid and
                // destroy later unwrap.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), new ResponseAd(requestAd, System.currentTimeMillis(), adView));
            }

            @Override
            public void onAdLoadFailed(com.minovex.learnings.AdError learningError) {
                AdError error = convertAdError(adUnitId, learningError);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), error);
            }

            @Override
            public void onAdShown() {
                // A show is reported from this callback, and doShowBannerAd also reports one when
                // it attaches the view.
                notifyCallAdShow(adUnitId, getAdRequestId(requestAd), false);
            }

            @Override
            public void onAdClick() {
                notifyCallAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdImp() {

            }
        });
        // The request is reported to the base class after loadAd has been started, in the same
        // order as for interstitials.
        adView.loadAd();
        notifyBidRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx());
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new com.minovex.learnings.interstitial.AdListener() {
            @Override
            public void onAdLoaded() {
                // The InterstitialAd is stored so doShowInterstitialAd can call show() on it and
                // isValid can ask it whether it is still usable.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), new ResponseAd(requestAd, System.currentTimeMillis(), interstitialAd));
            }

            @Override
            public void onAdLoadFailed(com.minovex.learnings.AdError learningError) {
                AdError error = convertAdError(adUnitId, learningError);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), error);
            }

            @Override
            public void onAdShown() {
                notifyCallAdShow(adUnitId, getAdRequestId(requestAd), false);
            }

            @Override
            public void onAdImp() {

            }

            @Override
            public void onAdClick() {
                notifyCallAdClick(adUnitId, getAdRequestId(requestAd));

            }

            @Override
            public void onAdClose() {
                // Within this adapter, close events exist only for interstitials; the banner
                // listener has no close callback.
                notifyCallAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdVideoStarted() {
            }

            @Override
            public void onAdVideoFinished() {

            }
        });
        interstitialAd.loadAd();
        notifyBidRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        // The unsupported formats fail at once, before any library object is created.
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, com.minovex.adsdk.common.AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        // Expects the ResponseAd produced by doLoadBannerAd; any other ad type here would throw
        // ClassCastException.
        AdView adView = (AdView) responseAd.getAd();
        //布局
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();

        // A view can have only one parent, so the AdView is detached from any earlier container
        // before addView, which would otherwise throw IllegalStateException; the earlier parent is
        // emptied completely.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        // The banner keeps its own wrap-content size and is centred in the container.
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        InterstitialAd interstitialAd = (InterstitialAd) responseAd.getAd();
        // The show is reported right after show() is called, and again if the library fires
        // onAdShown.
        interstitialAd.show();
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup container, int expressHeight) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        LogUtil.i(TAG, "enter showSplashAd()  adUnitId = " + adUnitId);
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isValid(String adUnitId) {
        // An ad is valid only when it is cached and not expired; interstitials must also pass the
        // library's own isValid check, while banners count as valid once they pass the cache and
        // expiry checks.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        ResponseAd responseAd = mCacheMaps.get(adUnitId);
        if (responseAd.isExpired()) {
            return false;
        }

        if (responseAd.getAd() instanceof InterstitialAd) {
            return ((InterstitialAd) responseAd.getAd()).isValid();
        } else {
            return true;
        }
    }

    /**
     * Builds a small JSON record holding the ad unit, its ecpm and the Learnings platform name as
     * winning bidder. Any exception from put is printed and swallowed, so a partly filled object
     * can be returned.
     */
    final JSONObject getJSONObject(String adUnitId, double ecpm) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adunitid", adUnitId);
            obj.put("ecpm", ecpm);
            obj.put("winbidder", Platform.LEARNINGS.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // A null response is ignored, and ad objects that are neither AdView nor InterstitialAd
        // are left untouched.
        if (responseAd == null) {
            return;
        }

        if (responseAd.getAd() instanceof AdView) {
            ((AdView) responseAd.getAd()).destroy();
        } else if (responseAd.getAd() instanceof InterstitialAd) {
            ((InterstitialAd) responseAd.getAd()).destroy();
        }
    }
}
