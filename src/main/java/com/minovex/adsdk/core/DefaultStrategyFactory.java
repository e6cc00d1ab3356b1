/*
 * Maps each ad format to its concrete load strategy for a placement id. Banner, native,
 * interstitial and rewarded get their Impl classes, while splash yields null.
 */
package com.minovex.adsdk.core;

public class DefaultStrategyFactory implements LoadStrategyFactory {
    @Override
    public LoadApi createBannerLoadApi(String pid) {
        return new BannerLoadImpl(pid);
    }

    @Override
    public LoadApi createNativeLoadApi(String pid) {
        return new NativeLoadImpl(pid);
    }

    @Override
    public InterLoadApi createInterLoadApi(String pid) {
        return new InterLoadImpl(pid);
    }

    @Override
    public RewardLoadApi createRewardLoadApi(String pid) {
        return new RewardLoadImpl(pid);
    }

    @Override
    public LoadApi createSplashAdLoadApi(String pid) {
        // Callers get null for splash placements and must handle it.
        return null;
    }
}
