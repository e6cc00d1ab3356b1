/*
 * Adapts a splash LoadApi, built by MAXStrategyFactory, to BaseAd; every call is guarded by a null
 * check on that api.
 */
package com.minovex.adsdk.ad.control;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

/**
 * Splash wrapper. MAXStrategyFactory makes no splash strategy, so with it every method is a no-op
 * and every getter returns null.
 */
public class SplashAd extends BaseAd {

    private LoadApi mSplashLoadApi;

    public SplashAd(String placementId) {
        LoadStrategyFactory factory = new MAXStrategyFactory();
        mSplashLoadApi = factory.createSplashAdLoadApi(placementId);
    }

    @Override
    public AdUnit isReady() {
        // isReady and isValid differ only in the flag they pass to LoadApi.isReady: true here,
        // false in isValid.
        return mSplashLoadApi != null ? mSplashLoadApi.isReady(true) : null;
    }

    @Override
    public AdUnit isValid() {
        return mSplashLoadApi != null ? mSplashLoadApi.isReady(false) : null;
    }

    @Override
    public void load() {
        if (mSplashLoadApi != null) {
            mSplashLoadApi.load();
        }
    }

    @Override
    public void setAdListener(IADListener listener) {
        if (mSplashLoadApi != null) {
            mSplashLoadApi.setAdListener(listener);
        }
    }

    @Override
    public AdUnit show() {
        return mSplashLoadApi != null ? mSplashLoadApi.show() : null;
    }
}
