// Stand-in part of the AppLovin MAX SDK (an ad service, not rebuilt): what its full-screen formats
// share. A load fills on the main thread; a show displays the ad, pays its revenue and closes it,
// each through the listeners the app set. Parameters are taken and not used.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String mAdUnitId;
    MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mAd;

    FullscreenAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    /**
     * Every load fills here and every ready ad shows, so onAdLoadFailed and onAdDisplayFailed
     * never come; MAX calls them when a load finds no fill or a show fails.
     */
    public void loadAd() {
        MAIN.post(() -> {
            mAd = new MaxAd(mAdUnitId);
            mListener.onAdLoaded(mAd);
        });
    }

    public boolean isReady() {
        return mAd != null;
    }

    void show() {
        MaxAd ad = mAd;
        if (ad == null) {
            Log.w("AppLovinSdk", "Attempting to show ad that is not ready: " + mAdUnitId);
            return;
        }
        mAd = null;
        MAIN.post(() -> {
            mListener.onAdDisplayed(ad);
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
            onWatched(ad);
            mListener.onAdHidden(ad);
        });
    }

    /** Called between display and close, once the user has watched the ad. */
    void onWatched(MaxAd ad) {
    }
}
