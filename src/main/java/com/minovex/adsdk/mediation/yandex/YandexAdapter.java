/*
 * Adapts Yandex Mobile Ads to the mediation base class for banner, interstitial and rewarded ads,
 * and answers native and splash requests with AdTypeNotSupport. Each load builds the SDK object
 * and attaches an anonymous listener that captures the unit id and the request. It then registers
 * the object on the request with withLoadingAd, starts the load and reports the network request. A
 * successful load hands the SDK object to notifyLoadSuccess, and the show methods later take it
 * back from responseAd.getAd() and cast it to the type their load produced. Listener events become
 * click, close, impression and reward notifications, and destroy and destroyLoadingAd release the
 * SDK objects.
 */
package com.minovex.adsdk.mediation.yandex;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.HashSet;
import java.util.Map;

public class YandexAdapter extends MediationAdapter {

    private static final String TAG = "ADSDK_YandexAdapter";

    @Override
    protected void doShowBannerAd(final String adUnitId, ResponseAd responseAd, final ViewGroup adContainer) {
        // The cast holds only for responses produced by doLoadBannerAd, whose notifyLoadSuccess
        // stored the BannerAdView itself.
        BannerAdView bannerView = (BannerAdView) responseAd.getAd();
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        // Android lets a view have only one parent, and addView throws if the child still has one,
        // so the old parent is emptied first; removeAllViews clears every child of that parent,
        // not just the banner.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeAllViews();
        }
        adContainer.addView(bannerView);
        // The last argument is false here; the confirmed impression comes later through
        // onImpression, which passes true.
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowInterstitialAd(final String adUnitId, ResponseAd responseAd) {
        InterstitialAd interstitialAd = (InterstitialAd) responseAd.getAd();
        // show() is called without an isLoaded check here; isValid is where readiness is tested.
        interstitialAd.show();
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer, int layoutId) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, ResponseAd responseAd) {
        final RewardedAd rewardedAd = (RewardedAd) responseAd.getAd();
        rewardedAd.show();
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // Runs for a request whose load may still be in progress; a null request is ignored.
        if (requestAd == null) {
            return;
        }
        Object loadingAd = requestAd.getLoadingAd();
        // Only a loading banner is destroyed; an interstitial or rewarded ad registered through
        // withLoadingAd is left as it is.
        if (loadingAd instanceof BannerAdView) {
            ((BannerAdView) loadingAd).destroy();
        }
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize bannerSize) {
        final BannerAdView bannerAdView = new BannerAdView(getApplicationCtx());
        // The size is fixed at 320x50 whatever BannerSize was asked for. AdSize here is the Yandex
        // class, which is why doLoadSplashAd spells out the mediation AdSize in full.
        bannerAdView.setAdSize(AdSize.BANNER_320x50);
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i(TAG, "loadBannerAd()  onAdLoaded()");
                // The view itself becomes the ad object cached for this response, so
                // doShowBannerAd and destroy cast it back.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), bannerAdView);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                notifyLoadError(adUnitId, getAdRequestId(requestAd), convertAdError(adUnitId, adRequestError));
            }

            @Override
            public void onAdClicked() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "doLoadBannerAd onAdClicked");
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onLeftApplication() {
                LogUtil.i(TAG, "loadBannerAd() onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i(TAG, "loadBannerAd() onImpression ");
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }
        });
        // A plain request with no extra parameters is built for every banner load.
        final AdRequest adRequest = new AdRequest.Builder().build();
        // Registering the view before loadAd lets destroyLoadingAd reach it even if the load never
        // finishes.
        requestAd.withLoadingAd(bannerAdView);
        bannerAdView.loadAd(adRequest);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx());
        interstitialAd.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i(TAG, "doLoadInterstitialAd() onAdLoaded " + adUnitId);
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                LogUtil.i(TAG, "doLoadInterstitialAd() onAdFailedToLoad " + adUnitId);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), convertAdError(adUnitId, adRequestError));
            }

            @Override
            public void onAdShown() {
                // onAdShown only logs; the show is counted in onImpression instead.
                LogUtil.i(TAG, "showInterstitialAd() onAdShown:" + adUnitId);
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i(TAG, "showInterstitialAd() onAdDismissed:" + adUnitId);
                // Close is reported with the id of the request this listener captured at load
                // time.
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showInterstitialAd() onAdClicked" + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onLeftApplication() {
                LogUtil.i(TAG, "showInterstitialAd() onLeftApplication:" + adUnitId);
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i(TAG, "showInterstitialAd() onImpression ");
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }
        });
        requestAd.withLoadingAd(interstitialAd);
        interstitialAd.loadAd(adRequest);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd requestAd) {
        final RewardedAd rewardedAd = new RewardedAd(getApplicationCtx());
        rewardedAd.setAdUnitId(adUnitId);
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i(TAG, "loadRewardedVideoAd() rewarded video onAdLoaded()");
                // The RewardedAd becomes the cached ad object that doShowRewardedVideoAd, isValid
                // and destroy cast back.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                notifyLoadError(adUnitId, getAdRequestId(requestAd), convertAdError(adUnitId, adRequestError));
            }

            @Override
            public void onAdShown() {
                LogUtil.i(TAG, "showRewardedVideoAd() onAdShown(): " + adUnitId);
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i(TAG, "showRewardedVideoAd() onAdDismissed(): " + adUnitId);
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onRewarded(@NonNull Reward reward) {
                LogUtil.i(TAG, "showRewardedVideoAd() onRewarded(): " + adUnitId);
                // Completion is sent only for an earned reward, not for a video closed early.
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd onAdClicked" + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onLeftApplication() {
                LogUtil.i(TAG, "showRewardedVideoAd() onLeftApplication(): " + adUnitId);
            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i(TAG, "showRewardedVideoAd() onImpression:");
                // As with the other formats, the impression callback is what reports the show with
                // true.
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        requestAd.withLoadingAd(rewardedAd);
        rewardedAd.loadAd(adRequest);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, com.minovex.adsdk.common.AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public String getPlatform() {
        return Platform.YANDEX.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string is reported as the platform version; it is not read from the SDK.
        return "5.1.1.41400";
    }

    @Override
    public void initSdk(final Application context, String platformId, Map<String, Object> extra, IInitListener listener) {
        LogUtil.i(TAG, "enter yandex init method ");
        // The listener is handed to initialize, and logging and consent are set after that call;
        // user consent is set to true and location consent to false on every init.
        MobileAds.initialize(context, new YandexInitListener(this, listener));
        MobileAds.enableLogging(BaseMinovexAd.isShowLog());
        MobileAds.setUserConsent(true);
        MobileAds.setLocationConsent(false);
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Each known SDK type gets its own destroy, and a null response or any other object is
        // ignored.
        if (responseAd == null) {
            return;
        }
        Object ad = responseAd.getAd();
        if (ad instanceof BannerAdView) {
            ((BannerAdView) ad).destroy();
        }
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).destroy();
        }
        if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).destroy();
        }
    }

    public static AdError convertAdError(String adUnitId, AdRequestError adError) {
        // 4: no fill, 3: network error
        if (adError.getCode() == 4) {
            LogUtil.w(TAG, "no fill: " + adUnitId);
            return AdError.NoFill;
        }
        if (adError.getCode() == 3) {
            LogUtil.w(TAG, "network error: " + adUnitId);
            return AdError.NetworkError;
        }
        return AdError.AdLoadFail.extra("YANDEX: errorCode=" + adError.getCode() + "   msg =  " + adError.getDescription());
    }

    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        ResponseAd responseAd = mCacheMaps.get(adUnitId);
        // An expired response is invalid whatever the SDK reports.
        if (responseAd.isExpired()) {
            return false;
        }
        // Interstitial and rewarded entries also need the SDK's isLoaded to be true, while a
        // banner or any other object counts as valid once unexpired. For example, a cached,
        // unexpired RewardedAd whose isLoaded returns false gives false.
        if (responseAd.getAd() instanceof RewardedAd) {
            return ((RewardedAd) responseAd.getAd()).isLoaded();
        } else if (responseAd.getAd() instanceof InterstitialAd) {
            return ((InterstitialAd) responseAd.getAd()).isLoaded();
        } else {
            return true;
        }
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A fresh set is built on each call, and its single entry is an activity class name held
        // as a string.
        HashSet<String> set = new HashSet<>();
        set.add("com.yandex.mobile.ads.common.AdActivity");
        return set;
    }
}
