/*
 * Implements the strategy factory with every method returning null, so no strategy is created for
 * any ad format through it.
 */
package com.minovex.adsdk.core;

public class MAXStrategyFactory implements LoadStrategyFactory {
    @Override
    public LoadApi createBannerLoadApi(String pid) {
        return null;
    }

    @Override
    public LoadApi createNativeLoadApi(String pid) {
        return null;
    }

    @Override
    public InterLoadApi createInterLoadApi(String pid) {
        return null;
    }

    @Override
    public RewardLoadApi createRewardLoadApi(String pid) {
        return null;
    }

    @Override
    public LoadApi createSplashAdLoadApi(String pid) {
        return null;
    }

}
