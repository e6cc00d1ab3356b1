/*
 * Connects the mediation layer's load, show, validity and destroy calls to the AppLovin SDK for
 * banner, interstitial and rewarded formats. Native and splash requests are refused with
 * AdTypeNotSupport. initSdk must run first, because it creates the mAppLovinSdk instance that
 * every load and show path uses. Each load reports the network request and later reports success
 * with an SDK object. The matching show method casts that object back out of ResponseAd.getAd():
 * an AppLovinAdView for banners, an AppLovinAd for interstitials and an
 * AppLovinIncentivizedInterstitial for rewarded video. Show methods attach listeners that turn SDK
 * display, click, close and reward events into the base class notify calls.
 */
package com.minovex.adsdk.mediation.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * <p> Applovin 渠道 Adapter
 */
@SuppressWarnings("unused")
public class ApplovinAdapter extends MediationAdapter {
    /**
     * Log tag for every message this adapter writes.
     */
    private static final String TAG = "ADSDK_ApplovinAdapter";

    /**
     * Set in initSdk; the banner, interstitial and rewarded load paths and the interstitial show
     * path read it, so initSdk has to have run before any of them.
     */
    private AppLovinSdk mAppLovinSdk;

    /**
     * Only banner responses hold a view that needs destroying; any other ad object is left as it
     * is, and a null ad fails the instanceof test and is skipped.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void destroy(ResponseAd responseAd) {
        if (responseAd.getAd() instanceof AppLovinAdView) {
            AppLovinAdView adView = (AppLovinAdView) responseAd.getAd();
            adView.destroy();
        }
    }

    /**
     * Runs the base cleanup first, then destroys a banner view whose load has not finished.
     * doLoadBannerAd attached that view to the request through withLoadingAd, so this is how a
     * dropped banner load releases it.
     */
    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        super.destroyLoadingAd(requestAd);

        Object obj = requestAd.getLoadingAd();
        if (obj instanceof AppLovinAdView) {
            AppLovinAdView adView = (AppLovinAdView) obj;
            adView.destroy();
        }
    }

    /**
     * Builds the banner view with the application context and the size mapped by Utils.getAdSize.
     * The view is registered on the request before loading so destroyLoadingAd can reach it.
     * Loading is asynchronous, so notifyNetworkRequest fires right after loadNextAd, before either
     * listener callback.
     */
    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize bannerSize) {
        final AppLovinAdView adView = new AppLovinAdView(mAppLovinSdk, Utils.getAdSize(bannerSize), adUnitId, getApplicationCtx());
        requestAd.withLoadingAd(adView);
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "loadBannerAd() adReceived: " + adUnitId);
                }
                // The view, not the received AppLovinAd, is the result, because doShowBannerAd
                // casts getAd() back to AppLovinAdView and adds it to the container.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), adView);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w(TAG, "loadBannerAd() failedToReceiveAd:" + adUnitId + ": " + errorCode);
                }

                // A failed view never reaches a response, so destroy() would never see it; it is
                // released here.
                adView.destroy();
                notifyLoadError(adUnitId, getAdRequestId(requestAd), Utils.convertAdError(errorCode));

            }
        });
        adView.loadNextAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * Loads an ad for the zone named by adUnitId through the SDK ad service without creating a
     * view. The display dialog is only built at show time in doShowInterstitialAd.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {

        mAppLovinSdk.getAdService().loadNextAdForZoneId(adUnitId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "loadInterstitialAd() adReceived: " + adUnitId);
                }
                // The raw AppLovinAd is the result; doShowInterstitialAd casts getAd() back to it
                // and renders it.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), appLovinAd);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w(TAG, "loadInterstitialAd() failedToReceiveAd: " + adUnitId + ": " + errorCode);
                }

                notifyLoadError(adUnitId, getAdRequestId(requestAd), Utils.convertAdError(errorCode));
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));

    }

    /**
     * Native ads are refused at once with AdTypeNotSupport, and no network request is reported.
     */
    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);

    }

    /**
     * Creates one incentivized interstitial per load and preloads it. That same object, not the
     * received AppLovinAd, is passed as the result, because doShowRewardedVideoAd calls show on
     * it.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd requestAd) {
        final AppLovinIncentivizedInterstitial rewardedLoader = AppLovinIncentivizedInterstitial.create(adUnitId, mAppLovinSdk);
        rewardedLoader.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {

                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "loadRewardedVideoAd()  adReceived: " + adUnitId);
                }
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), rewardedLoader);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w(TAG, "loadRewardedVideoAd() failedToReceiveAd: " + adUnitId + ": " + errorCode);
                }

                notifyLoadError(adUnitId, getAdRequestId(requestAd), Utils.convertAdError(errorCode));
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));

    }

    /**
     * Splash ads are refused at once with AdTypeNotSupport, and no network request is reported.
     */
    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);

    }

    /**
     * The display and hide callbacks only log. Showing is therefore reported once, through
     * notifyCallAdShow with true, right after the view is added. Clicks are forwarded with the
     * response's request id.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void doShowBannerAd(final String adUnitId, final ResponseAd responseAd, ViewGroup adContainer) {
        AppLovinAdView adView = (AppLovinAdView) responseAd.getAd();
        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "adDisplayed: " + adUnitId);
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "adHidden: " + adUnitId);
                }
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "adClicked: " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(responseAd));
            }
        });
        // Detach from a previous container before adding to the new one
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        // Makes the container visible and leaves the banner as its only child.
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), true);

    }

    /**
     * Needs a current Activity for the dialog; without one the show fails with AdShowFail carrying
     * the reason, and nothing is created. A new dialog is built on each show and renders the
     * AppLovinAd stored at load.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void doShowInterstitialAd(final String adUnitId, final ResponseAd responseAd) {

        Activity activity = getCurActivity();
        if (null == activity) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("activity is null"));
            return;
        }
        AppLovinAd ad = (AppLovinAd) responseAd.getAd();

        final AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(mAppLovinSdk, activity);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showInterstitialAd() adDisplayed: " + adUnitId);
                }
                // Shown is reported from the SDK's display callback, after notifyCallAdShow has
                // already been called with false below.
                notifyAdShowReceived(adUnitId, getAdRequestId(responseAd), true);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showInterstitialAd() adHidden: " + adUnitId);
                }
                notifyAdClose(adUnitId, getAdRequestId(responseAd));
            }
        });
        interstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showInterstitialAd() adClicked: " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(responseAd));
            }
        });
        interstitialAdDialog.showAndRender(ad);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }


    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer, int showType) {
        LogUtil.w(TAG, "not support native ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    /**
     * Shows the preloaded incentivized interstitial, using the application context when no
     * Activity is current. The reward listener handles declines and validation, and the playback
     * listener reports completion. The display listener reports shown and closed, and the click
     * listener forwards clicks.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, final ResponseAd responseAd) {
        AppLovinIncentivizedInterstitial rewardedAd = (AppLovinIncentivizedInterstitial) responseAd.getAd();
        Context activity = getCurActivity();
        rewardedAd.show(activity == null ? getApplicationCtx() : activity, new AppLovinAdRewardListener() {
            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                // Declining ends in notifyAdClose with no completion notice. Being over quota, a
                // rejected reward and an early close end there through adHidden, which closes
                // the shown ad.
                notifyAdClose(adUnitId, getAdRequestId(responseAd));
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() userOverQuota: " + adUnitId);
                }

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() userRewardRejected: " + adUnitId);
                }
            }

            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() userRewardVerified: " + adUnitId);
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
                // -600: the user closed the video before the reward was validated
                if (responseCode == -600) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.w(TAG, "showRewardedVideoAd() validationRequestFailed: INCENTIVIZED_USER_CLOSED_VIDEO");
                    }
                } else {
                    if (LogUtil.isShowLog()) {
                        LogUtil.w(TAG, "showRewardedVideoAd() validationRequestFailed: SERVER ERROR");
                    }

                    // Any other code goes through convertAdError, so 204 and -22 keep their
                    // specific errors and the rest become AdLoadFail with the code attached.
                    notifyLoadError(adUnitId, getAdRequestId(responseAd), Utils.convertAdError(responseCode));
                }
            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean fullyWatched) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() videoPlaybackEnded() " + fullyWatched);
                }
                // Completion is reported only for a full watch; a partial view sends no completion
                // notice, whatever percentage v holds.
                if (fullyWatched) {
                    notifyRewardedVideoCompleted(adUnitId, getAdRequestId(responseAd));
                }
            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() adDisplayed: " + adUnitId);
                }
                notifyAdShowReceived(adUnitId, getAdRequestId(responseAd), true);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() adHidden: " + adUnitId);
                }
                notifyAdClose(adUnitId, getAdRequestId(responseAd));

            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "showRewardedVideoAd() adClicked: " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(responseAd));

            }
        });
        // Reported as soon as show is requested, before any listener fires; the shown state
        // follows later from adDisplayed.
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    /**
     * Splash ads are refused with AdTypeNotSupport.
     */
    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer) {
        LogUtil.e(TAG, "not support splash ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);

    }


    /**
     * Names the SDK activities that display full-screen ads. A new set is built on each call, so
     * changes a caller makes do not carry over to later calls.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.applovin.adview.AppLovinInterstitialActivity");
        set.add("com.applovin.adview.AppLovinFullscreenActivity");
        set.add("com.applovin.sdk.AppLovinWebViewActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return Platform.APPLOVIN.getName();
    }

    /**
     * Builds the settings before the SDK instance is created, because AppLovinSdk.getInstance
     * takes them. Verbose logging follows the base log flag. In test mode, the device's
     * advertising id, when one is found, is registered as a test device. Do-not-sell is set to
     * false up front.
     */
    @Override
    public void initSdk(Application ctx, String appId, Map<String, Object> config, final IInitListener listener) {
        AppLovinSdkSettings settings = new AppLovinSdkSettings(ctx);
        AppLovinPrivacySettings.setDoNotSell(false, ctx);
        settings.setVerboseLogging(BaseMinovexAd.isShowLog());
        if (BaseMinovexAd.isTestMode()) {
            String gaid = AdGaid.getInstance().getGaid(ctx);
            if (!TextUtils.isEmpty(gaid)) {
                settings.setTestDeviceAdvertisingIds(Collections.singletonList(gaid));
            }
        }
        mAppLovinSdk = AppLovinSdk.getInstance(appId, settings, ctx);

        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                LogUtil.i(TAG, "applovin init success");
                // Init success, grant user consent
                AppLovinPrivacySettings.setHasUserConsent(true, AppStatus.getInstance().getApplication());
                // The caller hears of success only after consent has been granted on the line
                // above.
                listener.onSuccess();
            }
        });

    }

    /**
     * Reads the shared static cache keyed by ad unit id; a missing or expired entry is invalid. A
     * cached object that can report readiness is asked through isAdReadyToDisplay. Any other
     * unexpired object, such as a banner view or an AppLovinAd, counts as valid.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (!MediationAdapter.mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        ResponseAd ad = MediationAdapter.mCacheMaps.get(adUnitId);
        if (ad.isExpired()) {
            return false;
        }

        // interstitial
        if (ad.getAd() instanceof AppLovinInterstitialAdDialog) {
            return ((AppLovinInterstitialAdDialog) ad.getAd()).isAdReadyToDisplay();
        } else if (ad.getAd() instanceof AppLovinIncentivizedInterstitial) {
            return ((AppLovinIncentivizedInterstitial) ad.getAd()).isAdReadyToDisplay();
        }

        return true;

    }

    /**
     * Returns a fixed version string for the platform.
     */
    @Override
    public String getPlatformVersion() {
        return "9.14.6.41400";
    }
}
