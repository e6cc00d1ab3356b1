package com.minovex.adsdk.core;

/**
 * Each create method may return null for formats it does not support.
 */
public interface LoadStrategyFactory {

    LoadApi createBannerLoadApi(String unitId);

    LoadApi createInterLoadApi(String unitId);

    LoadApi createNativeLoadApi(String unitId);

    LoadApi createRewardLoadApi(String unitId);

    LoadApi createSplashAdLoadApi(String unitId);

}
