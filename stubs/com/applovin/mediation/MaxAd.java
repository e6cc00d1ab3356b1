// Stand-in for the AppLovin MAX SDK's MaxAd (an ad service, not rebuilt): one filled ad with the
// revenue it pays when shown.
package com.applovin.mediation;

public class MaxAd {
    /** Revenue in USD that a stand-in impression pays: a 10 USD eCPM. */
    public static final double REVENUE = 0.01;
    private static int sFillCount;

    private final String mNetworkPlacement;

    public MaxAd(String adUnitId) {
        mNetworkPlacement = adUnitId + "_fill_" + (++sFillCount);
    }

    public double getRevenue() {
        return REVENUE;
    }

    /**
     * Always "exact" here; MAX can also report "estimated", "publisher_defined" or "undefined".
     */
    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkPlacement() {
        return mNetworkPlacement;
    }
}
