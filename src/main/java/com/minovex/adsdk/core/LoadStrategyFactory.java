/*
 * One factory method per ad format, each turning a placement id into a LoadApi; an implementation
 * may return null for a format it does not support.
 */
package com.minovex.adsdk.core;

public interface LoadStrategyFactory {

    LoadApi createBannerLoadApi(String placementId);

    LoadApi createInterLoadApi(String placementId);

    LoadApi createNativeLoadApi(String placementId);

    LoadApi createRewardLoadApi(String placementId);

    LoadApi createSplashAdLoadApi(String placementId);

}
