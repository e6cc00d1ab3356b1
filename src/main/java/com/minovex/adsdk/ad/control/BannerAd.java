/*
 * Wraps one banner placement: the constructor builds a MAX-backed LoadApi through
 * MAXStrategyFactory, and every public method forwards to it. Each method guards against a null
 * delegate, so calls do nothing or return null. The usual order is setAdListener, then load, then
 * isReady or isValid before show(container). pause and resume pass lifecycle events to the
 * delegate, and destroy releases it.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

public class BannerAd extends BaseAd {

    private LoadApi mBannerLoadApi;

    public BannerAd(String placementId) {
        LoadStrategyFactory factory = new MAXStrategyFactory(); // max ad
        mBannerLoadApi = factory.createBannerLoadApi(placementId);
    }

    public void destroy(){
        if (mBannerLoadApi != null) {
            mBannerLoadApi.destroy();
        }
    }

    /**
     * Passes true, the variant that reports the readiness stat; isValid below asks the same
     * question with false.
     */
    public AdUnit isReady () {
        return mBannerLoadApi != null ? mBannerLoadApi.isReady(true) : null;
    }

    public AdUnit isValid() {
        return mBannerLoadApi != null ? mBannerLoadApi.isReady(false) : null;
    }
    
    public void load() {
        if (mBannerLoadApi != null) {
            mBannerLoadApi.load();
        }
    }
    
    public void setAdListener(IADListener listener) {
        if (mBannerLoadApi != null) {
            mBannerLoadApi.setAdListener(listener);
        }
    }
    
    public AdUnit show(ViewGroup container) {
        return mBannerLoadApi != null ? mBannerLoadApi.show(container) : null;
    }

    @Override
    public void pause() {
        if (mBannerLoadApi != null) {
            mBannerLoadApi.pause();
        }
    }

    @Override
    public void resume() {
        if (mBannerLoadApi != null) {
            mBannerLoadApi.resume();
        }
    }
}
