/*
 * Host-facing copy of an AdUnit's placement id, unit id, platform name and eCPM, taken at the
 * moment generate is called.
 */
package com.minovex.adsdk;

import com.minovex.adsdk.core.AdUnit;

/**
 * The ad unit that a show or a readiness query concerns, for the host. It is empty, every field
 * null or 0, when there is none.
 */
public class AdUnitInfo {
    private String mPlacementId;
    private String mAdUnitId;
    private String mPlatform;
    private double mEcpm;

    public static AdUnitInfo generate(AdUnit adUnit) {
        AdUnitInfo info = new AdUnitInfo();
        // A null unit gives the empty info rather than null, so callers can call the getters and
        // toString on any result.
        if (adUnit != null) {
            info.mPlacementId = adUnit.getPlacementId();
            info.mAdUnitId = adUnit.getAdUnitId();
            info.mPlatform = adUnit.getPlatform().getName();
            info.mEcpm = adUnit.getEcpm();
        }
        return info;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public double getEcpm() {
        return mEcpm;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{placementId=" + mPlacementId + ", adUnitId=" + mAdUnitId + ", platform="
                + mPlatform + ", ecpm=" + mEcpm + "}";
    }
}
