// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (an ad service, not rebuilt).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void showAd(Activity activity) {
        show();
    }
}
