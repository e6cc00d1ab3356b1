/*
 * Builds an ad unit from its config entry, turning the platform name into a Platform and each
 * attached-network entry into a RequestAttachNetworkInfo. All fields are fixed except the eCPM.
 * The eCPM starts at the config's price and is replaced by a fill's revenue, so
 * PlacementAdUnit.sortAdUnitByPrice orders units by what they last earned.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.parse.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad unit of a placement, as the config gives it.
 */
public class AdUnit {
    private final String mPlacementId;
    private final AdType mAdType;
    private final String mAdUnitId;
    private final Platform mPlatform;
    private final int mRetryType;
    private final List<RequestAttachNetworkInfo> mAttachNetworkInfos = new ArrayList<>();
    private double mEcpm;

    public AdUnit(String placementId, AdType adType, AdConfig.OptionAdUnitsConfig config) {
        mPlacementId = placementId;
        mAdType = adType;
        mAdUnitId = config.adUnitId;
        mPlatform = Platform.fromStr(config.adUnitPlatform);
        mRetryType = config.retryType;
        mEcpm = config.ecpm;
        for (AdConfig.OptionAttachNetWorkConfig attach : config.attachNetWorkConfigs) {
            mAttachNetworkInfos.add(AdConfig.OptionAttachNetWorkConfig.toRequestAttachNetworkInfo(attach));
        }
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public int getRetryType() {
        return mRetryType;
    }

    /**
     * The config's price until a fill tells the real one.
     */
    public double getEcpm() {
        return mEcpm;
    }

    /**
     * A fill that tells its revenue in USD per impression sets the unit's eCPM to it, per thousand.
     */
    public void updateFillAdData(Bundle data) {
        // Example: revenue 0.0025 gives an eCPM of 2.5. A missing key reads as 0.0, so a fill
        // without revenue, or with zero revenue, keeps the previous eCPM.
        if (data != null && data.getDouble("revenue") > 0) {
            mEcpm = data.getDouble("revenue") * 1000;
        }
    }

    /**
     * Returns the first attached network of that platform, or null when the unit has none.
     */
    public RequestAttachNetworkInfo getRequestAttachNetWorkInfo(Platform platform) {
        for (RequestAttachNetworkInfo info : mAttachNetworkInfos) {
            if (info.getPlatform() == platform) {
                return info;
            }
        }
        return null;
    }
}
