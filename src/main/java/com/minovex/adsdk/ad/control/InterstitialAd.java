/*
 * Full-screen interstitial wrapper that delegates to the MAX interstitial LoadApi made in the
 * constructor; it returns null or does nothing when that delegate is missing.
 */
package com.minovex.adsdk.ad.control;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

public class InterstitialAd extends BaseAd {

    private LoadApi mInterLoadApi;

    public InterstitialAd(String placementId) {
        LoadStrategyFactory factory = new MAXStrategyFactory(); // max ad
        mInterLoadApi = factory.createInterLoadApi(placementId);
    }

    public AdUnit isReady () {
        return mInterLoadApi != null ? mInterLoadApi.isReady(true) : null;
    }

    public AdUnit isValid() {
        return mInterLoadApi != null ? mInterLoadApi.isReady(false) : null;
    }
    
    public void load() {
        if (mInterLoadApi != null) {
            mInterLoadApi.load();
        }
    }
    
    public void setAdListener(IADListener listener) {
        if (mInterLoadApi != null) {
            mInterLoadApi.setAdListener(listener);
        }
    }

    /**
     * Takes no container; the returned AdUnit is the one handed to the adapter, or null when no
     * valid unit was ready or showing threw.
     */
    public AdUnit show() {
        return mInterLoadApi != null ? mInterLoadApi.show() : null;
    }
}
