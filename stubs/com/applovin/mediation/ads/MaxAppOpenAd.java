// Stand-in for the AppLovin MAX SDK's MaxAppOpenAd (an ad service, not rebuilt).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void showAd() {
        show();
    }
}
