// Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader (an ad service, not rebuilt): a load fills
// on the main thread; a render shows the ad in a native view and pays its revenue.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private MaxAdRevenueListener mRevenueListener;
    private MaxNativeAdListener mListener;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mMainHandler.post(() -> mListener.onNativeAdLoaded(null, new MaxAd(mAdUnitId)));
    }

    public boolean render(MaxNativeAdView adView, MaxAd ad) {
        adView.render(ad);
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(ad);
        }
        // Always true here; MAX returns false when it cannot render the ad.
        return true;
    }

    /**
     * Releases nothing here, unlike MAX, where destroy frees the loaded ad.
     */
    public void destroy(MaxAd ad) {
    }
}
