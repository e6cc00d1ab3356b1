/*
 * Connects the mediation layer's load and show lifecycle to the Vungle SDK for interstitial and
 * rewarded video ads. Banner, native and splash requests are answered at once with
 * AdTypeNotSupport. Loads call Vungle.loadAd with a callback object built from this adapter and
 * the request, then report the network request. Shows call Vungle.playAd with a callback built
 * from the response, then report the show call. Every playAd gets the single shared mAdConfig,
 * refreshed from the mute flag that muteAd sets, and validity comes only from the inherited
 * mCacheMaps cache and the response's expiry.
 */
package com.minovex.adsdk.mediation.vungle;

import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import java.util.HashSet;
import java.util.Map;

public class VungleAdapter extends MediationAdapter {

    private static final String TAG = "ADSDK_Adapter.Vungle";
    private boolean mMuteAd = false;
    /**
     * One config object is reused by every play, so settings written into it persist from one call
     * to the next.
     */
    private final AdConfig mAdConfig = new AdConfig();

    @Override
    public boolean isValid(String adUnitId) {
        // A unit with no cached response is invalid; otherwise only expiry is checked, with no
        // query to the SDK.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        ResponseAd responseAd = mCacheMaps.get(adUnitId);
        return !responseAd.isExpired();
    }

    private AdConfig getVungleAdConfig() {
        // Unmuting sets muted back to false but leaves in place an orientation written by an
        // earlier muted play, because mAdConfig is never rebuilt.
        if (mMuteAd) {
            // Muted playback also switches the ad orientation mode to 2
            mAdConfig.setAdOrientation(2);
            mAdConfig.setMuted(true);
        } else {
            mAdConfig.setMuted(false);
        }
        return mAdConfig;
    }

    @Override
    public void destroy(ResponseAd responseAd) {
    }

    @Override
    public void muteAd(boolean isMuted) {
        super.muteAd(isMuted);
        // The flag takes effect at the next show, when getVungleAdConfig reads it.
        mMuteAd = isMuted;
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup viewGroup) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        // The interstitial callback takes the response before the unit id, and the rewarded one
        // takes them the other way round; keep each argument order matched to its constructor.
        Vungle.playAd(adUnitId, getVungleAdConfig(), new VungleInterstitialPlayCallback(this, responseAd, adUnitId));
        // The show is reported with false right after playAd returns, before any callback from
        // playback arrives.
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer, int layoutId) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        Vungle.playAd(adUnitId, getVungleAdConfig(), new VungleRewardedPlayCallback(this, adUnitId, responseAd));
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(String adUnitId, RequestAd requestAd, BannerSize bannerSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, RequestAd requestAd) {
        // The interstitial load callback receives only the request, while the rewarded one also
        // receives the unit id.
        Vungle.loadAd(adUnitId, new VungleInterstitialLoadCallback(this, requestAd));
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd) {
        Vungle.loadAd(adUnitId, new VungleRewardedLoadCallback(this, adUnitId, requestAd));
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public String getPlatform() {
        return Platform.VUNGLE.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string is reported as the platform version; it is not read from the SDK.
        return "6.8.1.41400";
    }

    @Override
    public void initSdk(Application context, String platformId, Map<String, Object> extra, IInitListener listener) {
        LogUtil.w(TAG, "start vungle init  : " + platformId);
        // Only the platform id and the context reach the SDK, and the listener is wrapped in
        // VungleInitCallback together with this adapter.
        Vungle.init(platformId, context, new VungleInitCallback(this, listener));
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        // A new set is built on each call, so a caller may change it without affecting later
        // results.
        set.add("com.vungle.warren.ui.VungleActivity");
        set.add("com.vungle.warren.ui.VungleFlexViewActivity");
        return set;
    }
}
