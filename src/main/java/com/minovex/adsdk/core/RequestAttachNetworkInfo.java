/*
 * Holds the app id, platform and ad unit id of one attached-network entry;
 * AdUnit.getRequestAttachNetWorkInfo finds it by platform.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;

/**
 * A second network's ad unit attached to a request (the config's "attachNetwork").
 */
public class RequestAttachNetworkInfo {
    private final String mAppId;
    private final Platform mPlatform;
    private final String mAdUnitId;

    public RequestAttachNetworkInfo(String appId, Platform platform, String adUnitId) {
        mAppId = appId;
        mPlatform = platform;
        mAdUnitId = adUnitId;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
