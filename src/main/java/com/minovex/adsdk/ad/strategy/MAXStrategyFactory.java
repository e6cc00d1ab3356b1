package com.minovex.adsdk.ad.strategy;

import com.minovex.adsdk.ad.max.inter.MaxInterLoadImpl;
import com.minovex.adsdk.ad.max.reward.MaxRewardLoadImpl;
import com.minovex.adsdk.ad.strategy.banner.MaxBannerLoadImpl;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

/**
 * Creates MAX-backed load strategies. Banner, interstitial and rewarded are supported; native and
 * splash return null, so callers must null-check the result.
 */
public class MAXStrategyFactory implements LoadStrategyFactory {
    @Override
    public LoadApi createBannerLoadApi(String adUnitId) {
        return new MaxBannerLoadImpl(adUnitId);
    }

    @Override
    public LoadApi createInterLoadApi(String adUnitId) {
        return new MaxInterLoadImpl(adUnitId);
    }

    @Override
    public LoadApi createRewardLoadApi(String adUnitId) {
        return new MaxRewardLoadImpl(adUnitId);
    }

    @Override
    public LoadApi createNativeLoadApi(String adUnitId) {
        // NativeAd relies on its null checks because of this.
        return null;
    }

    @Override
    public LoadApi createSplashAdLoadApi(String adUnitId) {
        return null;
    }
}
