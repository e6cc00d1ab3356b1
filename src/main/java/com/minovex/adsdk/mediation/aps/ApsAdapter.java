/*
 * Adapts the com.amazon.device.ads (APS/DTB) SDK to the mediation framework for banners and
 * interstitials. Each load has two stages: a DTBAdRequest bid for one fixed slot, then, if the bid
 * succeeds, a fetch of the returned bid info into a DTBAdView or an ApsAdInterstitial. A
 * per-request listener carries the request id and mapped price, and turns SDK callbacks into the
 * base class's load, show, click and close notifications. Native, rewarded and splash requests
 * fail at once with AdTypeNotSupport. Devices below API 19 are refused at init and on every banner
 * and interstitial load and show.
 */
package com.minovex.adsdk.mediation.aps;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.ExecutorUtils;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.GDPRSupports;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class ApsAdapter extends MediationAdapter {


    private static final String TAG = "ADSDK_ApsAdapter";

    /**
     * Maps only NO_FILL, NETWORK_ERROR and NETWORK_TIMEOUT to shared errors. Any other code
     * becomes AdLoadFail with the code and message appended, so code X with message "m" yields the
     * extra "aps:errorCode=X:msg=m". The log line is printed even for codes that map cleanly.
     */
    public static AdError convertAdError(String adUnitId, com.amazon.device.ads.AdError.ErrorCode errorCode, String message) {

        if (LogUtil.isShowLog())
            LogUtil.i(TAG, "onLoadFail: " + adUnitId + ": " + errorCode);

        switch (errorCode) {
            case NO_FILL:
                return AdError.NoFill;
            case NETWORK_ERROR:
                return AdError.NetworkError;
            case NETWORK_TIMEOUT:
                return AdError.Timeout;
            default:
                return AdError.AdLoadFail.extra("aps:errorCode=" + errorCode + ":msg=" + message);

        }

    }

    /**
     * True below KITKAT (API 19). initSdk and the banner and interstitial load and show paths
     * check it first and report AdTypeNotSupport or AdapterInitFail instead of calling into the
     * SDK.
     */
    private boolean isNotSupport() {
        //VERSION < 19,不支持
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Only a DTBAdView holds resources released here; an interstitial object or a null ad is left
     * alone.
     */
    @Override
    public void destroy(ResponseAd responseAd) {
        Object ad = responseAd.getAd();
        if (ad == null) return;
        if (ad instanceof DTBAdView) {
            DTBAdView view = (DTBAdView) ad;
            view.destroy();
        }
    }

    /**
     * The base cleanup runs first. Only a banner view ever becomes a loading ad, through
     * withLoadingAd in doLoadBannerAd, so an interstitial still being fetched is not destroyed
     * here.
     */
    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        super.destroyLoadingAd(requestAd);
        Object ad = requestAd.getLoadingAd();
        if (ad == null) return;
        if (ad instanceof DTBAdView) {
            DTBAdView view = (DTBAdView) ad;
            view.destroy();
        }
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize bannerSize) {

        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps BannerAd load fail: Build VERSION is lower than 19");
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }

        // Taken before the bid is sent, so cost_seconds in the bid token covers the bid round
        // trip. The listener's own start time, by contrast, is set only after the bid succeeds.
        final long requestTime = System.currentTimeMillis();
        DTBAdRequest adLoader = new DTBAdRequest();
        // Every banner bid asks for a 320x50 slot tied to the ad unit; bannerSize is not read on
        // this path.
        adLoader.setSizes(new DTBAdSize(320, 50, adUnitId));
        // Either callback fires later from the SDK. notifyBidRequest at the end is sent as soon as
        // loadAd returns, not from inside the callback.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(com.amazon.device.ads.AdError adError) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "Banner DTBAdRequest onFailure:" + adUnitId + ":" + adError.getCode() + ":" + adError.getMessage());
                notifyLoadError(adUnitId, getAdRequestId(requestAd), convertAdError(adUnitId, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                try {
                    // This bid info string is what fetchAd consumes below to render the creative.
                    String adResponse = SDKUtilities.getBidInfo(dtbAdResponse);
                    BannerAdListener listener = new BannerAdListener(adUnitId);
                    listener.setRequestId(getAdRequestId(requestAd));
                    String pricepoint = SDKUtilities.getPricePoint(dtbAdResponse);
                    // With no price point the listener's price stays null and no bid token is
                    // sent. The later bid load success JSON then has no ecpm.
                    if (pricepoint != null) {
                        Double price = PricePointMapping.getInstance().getPrice(pricepoint);
                        listener.setPricePoint(price);
                        notifyBidTokenLoadSuccess(adUnitId, getAdRequestId(requestAd), getJsonObject(adUnitId, price, requestTime));
                    }

                    // The activity is checked only so the load can be recorded against it; the
                    // view itself is built on the application context. A bid token may already
                    // have gone out before this failure.
                    Activity activity = getCurActivity();
                    if (activity == null) {
                        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("activity is null"));
                        return;
                    }

                    DTBAdView adView = new DTBAdView(getApplicationCtx(), listener);
                    // Registered before fetchAd so destroyLoadingAd can release the view if the
                    // request is dropped while the fetch is in flight.
                    requestAd.withLoadingAd(adView);

                    adView.fetchAd(adResponse);
                    recordLoadWithActivityUnit(activity, adUnitId);
                } catch (Exception e) {
                    notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("Couldn't construct DTBAdView"));
                }
            }
        });
        notifyBidRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * Same two-stage flow as the banner. The bid uses the interstitial size class, and the ad
     * object is built on the current activity rather than the application context.
     */
    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {


        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps InterstitialAd load fail: Build VERSION is lower than 19");
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }

        final long requestTime = System.currentTimeMillis();
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(adUnitId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(com.amazon.device.ads.AdError adError) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "Interstitial DTBAdRequest onFailure:" + adUnitId + ":" + adError.getCode() + ":" + adError.getMessage());
                notifyLoadError(adUnitId, getAdRequestId(requestAd), convertAdError(adUnitId, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // These bid-info and price steps sit outside the try below, so an exception here
                // is not turned into a load error by this code.
                String adResponse = SDKUtilities.getBidInfo(dtbAdResponse);
                InterstitialAdListener adListener = new InterstitialAdListener(adUnitId);
                adListener.setRequestId(getAdRequestId(requestAd));

                String pricepoint = SDKUtilities.getPricePoint(dtbAdResponse);
                if (pricepoint != null) {
                    Double price = PricePointMapping.getInstance().getPrice(pricepoint);
                    adListener.setPricePoint(price);
                    notifyBidTokenLoadSuccess(adUnitId, getAdRequestId(requestAd), getJsonObject(adUnitId, price, requestTime));
                }

                Activity activity = getCurActivity();
                if (activity == null) {
                    notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("activity is null"));
                    return;
                }

                try {
                    ApsAdInterstitial interstitial = new ApsAdInterstitial(activity, adListener);
                    // Must precede fetchAd, because onAdLoaded reports this stored object, not the
                    // callback's view, as the loaded ad.
                    adListener.setDtbAdInterstitial(interstitial);
                    interstitial.fetchAd(adResponse);
                    recordLoadWithActivityUnit(activity, adUnitId);
                } catch (Exception e) {
                    notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("Couldn't construct ApsAdInterstitial"));
                }
            }
        });
        notifyBidRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * Native, rewarded and splash loads fail straight away without contacting the SDK.
     */
    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        LogUtil.i(TAG, "not support native now");
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd) {
        LogUtil.i(TAG, "not support reward now");
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        LogUtil.i(TAG, "not support splash now");
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer) {

        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps BannerAd show fail: Build VERSION is lower than 19");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }


        Object ad = responseAd.getAd();
        if (ad == null) {
            LogUtil.i(TAG, "Aps BannerAd show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("Aps：responseAd.getAd() is null"));
            return;
        }


        // Only a DTBAdView is shown; for any other object type this method sends neither a show
        // notification nor an error.
        if (ad instanceof DTBAdView) {
            WebView view = (DTBAdView) ad;
            adContainer.setVisibility(View.VISIBLE);
            // The view is detached by clearing its old parent, because a View can have only one
            // parent and addView would otherwise throw IllegalStateException. Every other child of
            // that parent is removed too.
            adContainer.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            adContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Passes false here; the impression-based show with true arrives later through
            // BannerAdListener.onImpressionFired.
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
        }
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {

        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps InterstitialAd show fail: Build VERSION is lower than 19");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }

        Object ad = responseAd.getAd();
        if (ad == null) {
            LogUtil.i(TAG, "Aps InterstitialAd show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("Aps：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof ApsAdInterstitial) {
            ApsAdInterstitial interstitial = (ApsAdInterstitial) ad;
            // show is called with the application context, and the show call is notified right
            // after it returns. The actual display is confirmed later by onAdOpen.
            interstitial.show(getApplicationCtx());
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "Aps InterstitialAd show success");
        }
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer, int layoutId) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        LogUtil.i(TAG, "not support reward now");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup adContainer) {
        LogUtil.i(TAG, "not support splash now");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    /**
     * Class names of the SDK's own ad activities. A new set is built on each call.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {

        HashSet<String> addClassSet = new HashSet<>();
        addClassSet.add("com.amazon.device.ads.DTBInterstitialActivity");
        addClassSet.add("com.amazon.device.ads.DTBAdActivity");
        return addClassSet;
    }


    /**
     * One instance per successful bid. It holds the request id and price so that later SDK
     * callbacks report against the right request.
     */
    class BannerAdListener implements DTBAdBannerListener {
        final String mAdUnitId;
        String mRequestId;
        Double mPricePoint;
        /**
         * Set at construction, which happens after the bid has returned, so cost_seconds from
         * onAdLoaded measures the fetch stage.
         */
        long mStartRequestingTime;

        public BannerAdListener(String adUnitId) {
            mAdUnitId = adUnitId;
            mStartRequestingTime = System.currentTimeMillis();
        }

        public void setRequestId(String requestId) {
            mRequestId = requestId;
        }

        public void setPricePoint(Double pricePoint) {
            mPricePoint = pricePoint;
        }

        @Override
        public void onAdClosed(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdClosed:" + mAdUnitId);

        }

        @Override
        public void onAdFailed(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdFailed:" + mAdUnitId);

            // Reported as a load error with the stored request id. It can arrive after the bid
            // token was already sent.
            notifyLoadError(mAdUnitId, mRequestId, AdError.AdLoadFail);

        }

        @Override
        public void onAdLeftApplication(View view) {
            LogUtil.i(TAG, "onAdLeftApplication:" + mAdUnitId);
        }

        @Override
        public void onAdLoaded(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdLoaded:" + mAdUnitId);

            // The bid load success goes out before the load success. The callback's view becomes
            // the ad, which doShowBannerAd and destroy act on only when it is a DTBAdView.
            notifyBidLoadSuccess(mAdUnitId, getJsonObject(mAdUnitId, mPricePoint, mStartRequestingTime));
            notifyLoadSuccess(mAdUnitId, mRequestId, view);
        }

        @Override
        public void onAdOpen(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdOpen:" + mAdUnitId);
            // For banners, opening the ad is what counts as a click; onAdClicked does nothing.
            notifyAdClick(mAdUnitId, mRequestId);
        }

        @Override
        public void onImpressionFired(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onImpressionFired:" + mAdUnitId);
            // The impression is the banner's show confirmation, in contrast to the false sent from
            // doShowBannerAd.
            notifyAdShowReceived(mAdUnitId, mRequestId, true);
        }

        @Override
        public void onAdClicked(View view) {

        }
    }


    /**
     * Unlike the banner listener, opening counts as a show and leaving the application counts as a
     * click. The impression is only logged, and close is forwarded.
     */
    class InterstitialAdListener implements DTBAdInterstitialListener {
        final String mAdUnitId;
        String mRequestId;
        ApsAdInterstitial mDtbAdInterstitial;
        Double mPricePoint;
        long mStartRequestingTime;

        public InterstitialAdListener(String adUnitId) {
            mAdUnitId = adUnitId;
            mStartRequestingTime = System.currentTimeMillis();
        }

        public void setRequestId(String requestId) {
            mRequestId = requestId;
        }

        public void setDtbAdInterstitial(ApsAdInterstitial dtbAdInterstitial) {
            mDtbAdInterstitial = dtbAdInterstitial;
        }

        public void setPricePoint(Double pricePoint) {
            mPricePoint = pricePoint;
        }

        @Override
        public void onAdClosed(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdClosed:" + mAdUnitId);
            notifyAdClose(mAdUnitId, mRequestId);
        }

        @Override
        public void onAdFailed(View view) {

            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdFailed:" + mAdUnitId);

            notifyLoadError(mAdUnitId, mRequestId, AdError.AdLoadFail);
        }

        @Override
        public void onAdLeftApplication(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdLeftApplication:" + mAdUnitId);

            // Leaving the application is the only click signal for interstitials.
            notifyAdClick(mAdUnitId, mRequestId);

        }

        @Override
        public void onAdLoaded(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdLoaded:" + mAdUnitId);

            notifyBidLoadSuccess(mAdUnitId, getJsonObject(mAdUnitId, mPricePoint, mStartRequestingTime));
            // Reports the ApsAdInterstitial set before fetchAd, so doShowInterstitialAd's
            // instanceof check matches it.
            notifyLoadSuccess(mAdUnitId, mRequestId, mDtbAdInterstitial);
        }

        @Override
        public void onAdOpen(View view) {
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onAdOpen:" + mAdUnitId);
            notifyAdShowReceived(mAdUnitId, mRequestId, true);// 只要触发了 onAdOpen,继续进行展示方法流程
        }

        @Override
        public void onImpressionFired(View view) {

            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "onImpressionFired:" + mAdUnitId);
        }

        @Override
        public void onAdClicked(View view) {

        }
    }

    /**
     * Builds the bid report. cost_seconds is a difference of currentTimeMillis values, so it is in
     * milliseconds: a start of 1000 and a now of 3500 give 2500. With a null price, org.json's put
     * removes the ecpm key. A put failure is printed, and whatever fields were added are still
     * returned.
     */
    JSONObject getJsonObject(String adUnitId, Double price, long startRequestingTime) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("adunitid", adUnitId);
            jsonObject.put("ecpm", price);
            jsonObject.put("winbidder", Platform.APS.getName());
            jsonObject.put("cost_seconds", (System.currentTimeMillis() - startRequestingTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public String getPlatform() {
        return Platform.APS.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string returned as-is; it is not read from the SDK at runtime.
        return "9.4.2.41400";
    }

    @Override
    public boolean isValid(String adUnitId) {
        // mCacheMaps is inherited. An unknown ad unit counts as invalid, and a known one is valid
        // until its cached entry reports expiry.
        if (!mCacheMaps.containsKey(adUnitId))
            return false;

        return !mCacheMaps.get(adUnitId).isExpired();
    }

    @Override
    public void initSdk(Application application, String appKey, Map<String, Object> localExtras, final IInitListener initListener) {
        LogUtil.i(TAG, "Aps init start");

        if (isNotSupport()) {
            initListener.onError(AdError.AdapterInitFail.extra("Aps init fail: Build VERSION is lower than 19"));
            LogUtil.i(TAG, "Aps init fail: Build VERSION is lower than 19");
            return;
        }

        // When the SDK is already set up, success is reported without reapplying the testing,
        // logging or consent settings below.
        if (AdRegistration.isInitialized()) {
            initListener.onSuccess();
        } else {
            // Called only for its setup side effect; the returned instance is not kept.
            AdRegistration.getInstance(appKey, application);
            AdRegistration.enableTesting(BaseMinovexAd.isTestMode());
            AdRegistration.enableLogging(BaseMinovexAd.isShowLog());
            // Explicit consent is applied on an executor thread only when GDPRSupports allows it.
            // Success below is reported without waiting for that task to run.
            if (GDPRSupports.support(application)) {
                ExecutorUtils.runExecutorService(new Runnable() {
                    @Override
                    public void run() {
                        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                    }
                });
            }
            LogUtil.i(TAG, "Aps init success");
            initListener.onSuccess();
        }

    }
}
