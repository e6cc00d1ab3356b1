/*
 * Native ad wrapper with the same null-guarded forwarding as BannerAd, showing into a
 * caller-supplied container.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

public class NativeAd extends BaseAd {

    private LoadApi mNativeLoadApi;

    /**
     * MAXStrategyFactory.createNativeLoadApi returns null, so with this factory mNativeLoadApi
     * stays null: load, setAdListener and destroy do nothing, and isReady, isValid and show all
     * return null.
     */
    public NativeAd(String placementId) {
        LoadStrategyFactory factory = new MAXStrategyFactory(); // max ad
        mNativeLoadApi = factory.createNativeLoadApi(placementId);
    }

    public void destroy(){
        if (mNativeLoadApi != null) {
            mNativeLoadApi.destroy();
        }
    }

    public AdUnit isReady () {
        return mNativeLoadApi != null ? mNativeLoadApi.isReady(true) : null;
    }

    public AdUnit isValid() {
        return mNativeLoadApi != null ? mNativeLoadApi.isReady(false) : null;
    }
    
    public void load() {
        if (mNativeLoadApi != null) {
            mNativeLoadApi.load();
        }
    }
    
    public void setAdListener(IADListener listener) {
        if (mNativeLoadApi != null) {
            mNativeLoadApi.setAdListener(listener);
        }
    }
    
    /**
     * Returns the delegate's AdUnit, or null without touching the container when no delegate
     * exists.
     */
    public AdUnit show(ViewGroup container) {
        return mNativeLoadApi != null ? mNativeLoadApi.show(container) : null;
    }
}
