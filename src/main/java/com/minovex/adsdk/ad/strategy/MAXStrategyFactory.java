package com.minovex.adsdk.ad.strategy;

import com.minovex.adsdk.ad.max.inter.MaxInterLoadImpl;
import com.minovex.adsdk.ad.max.reward.MaxRewardLoadImpl;
import com.minovex.adsdk.ad.strategy.banner.MaxBannerLoadImpl;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

/**
 * Supplies the MAX-backed LoadApi for each ad format: banner, interstitial and rewarded get their
 * implementations built with the placement id, while native and splash return null, which the
 * control wrappers treat as an absent delegate.
 */
public class MAXStrategyFactory implements LoadStrategyFactory {
    @Override
    public LoadApi createBannerLoadApi(String placementId) {
        return new MaxBannerLoadImpl(placementId);
    }

    @Override
    public LoadApi createInterLoadApi(String placementId) {
        return new MaxInterLoadImpl(placementId);
    }

    @Override
    public LoadApi createRewardLoadApi(String placementId) {
        return new MaxRewardLoadImpl(placementId);
    }

    /**
     * NativeAd depends on its null checks because of this.
     */
    @Override
    public LoadApi createNativeLoadApi(String placementId) {
        return null;
    }

    @Override
    public LoadApi createSplashAdLoadApi(String placementId) {
        return null;
    }
}
