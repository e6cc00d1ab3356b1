/*
 * Abstract contract between the load strategies and one ad network. It covers capability checks,
 * SDK init, platform identity, load and show entry points for each format, and banner pause and
 * resume. Loads report through IAdLoadListener and shows through IAdShowListener, and each
 * callback carries the unit id and a request id.
 */
package com.minovex.adsdk.common;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;

/**
 * One ad network as the load strategies see it. The load and show calls do nothing here; a
 * network's adapter overrides the formats it serves and reports through the two listeners.
 */
public abstract class Adapter {

    public abstract boolean canLoad(String unitId);

    public abstract boolean isValid(String unitId);

    /**
     * Starts the network's SDK once; loads made before it is ready wait for it.
     */
    public abstract void init(Application application, String appId, Map<String, Object> initParams);

    /**
     * initSdk does the network's own start-up and reports to the listener; MediationAdapter.init
     * wraps it so that it runs once and releases the loads that were waiting.
     */
    public abstract void initSdk(Application application, String appId, Map<String, Object> initParams, IInitListener listener);

    /**
     * Class names of the network's own activities that show ads; they are never the home activity.
     */
    public abstract HashSet<String> getAdShowActivitySet();

    public abstract String getPlatform();

    public abstract String getPlatformVersion();

    public void loadAppOpenAd(RequestAd requestAd, IAdLoadListener listener) {
    }

    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, IAdLoadListener listener) {
    }

    public void loadInterstitialAd(RequestAd requestAd, IAdLoadListener listener) {
    }

    public void loadNativeAd(RequestAd requestAd, IAdLoadListener listener) {
    }

    public void loadRewardedVideoAd(RequestAd requestAd, IAdLoadListener listener) {
    }

    public void showAppOpenAd(String unitId, IAdShowListener listener) {
    }

    public void showBannerAd(String unitId, ViewGroup container, IAdShowListener listener) {
    }

    public void showInterstitialAd(String unitId, IAdShowListener listener) {
    }

    public void showNativeAd(String unitId, ViewGroup container, int templateId, IAdShowListener listener) {
    }

    public void showRewardedVideoAd(String unitId, IAdShowListener listener) {
    }

    public void pauseBanner(String unitId) {
    }

    public void resumeBanner(String unitId) {
    }

    public interface IAdLoadListener {
        void onLoadSuccess(String adUnitId, String requestId, Bundle data);

        void onLoadError(String adUnitId, String requestId, AdError error);

        void onNetworkRequest(String adUnitId, String requestId);
    }

    public interface IAdShowListener {
        /**
         * onADShow is sent when the ad is asked to show, through
         * MediationAdapter.notifyCallAdShow, and carries no Bundle; onADShowReceived carries one.
         */
        void onADShow(String adUnitId, String requestId, boolean isBiddingAd);

        void onADShowReceived(String adUnitId, String requestId, boolean isBiddingAd, Bundle data);

        void onADClick(String adUnitId, String requestId, Bundle data);

        void onADClose(String adUnitId, String requestId, Bundle data);

        /**
         * data may be null, as MediationAdapter's two-argument notifyShowError sends it.
         */
        void onShowError(String adUnitId, String requestId, AdError error, Bundle data);

        void onRewardedVideoCompleted(String adUnitId, String requestId, Bundle data);

        /**
         * Action 1 is a network's impression callback with its revenue data.
         */
        void onADAction(int action, String adUnitId, String requestId, Bundle data);
    }
}
