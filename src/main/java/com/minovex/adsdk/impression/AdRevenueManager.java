/*
 * Receives ad events through a singleton. Fills are only logged, and each impression's revenue is
 * scaled and added to the lifetime value that LTVManager keeps.
 */
package com.minovex.adsdk.impression;

import android.os.Bundle;

import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.ltv.LTVManager;

/**
 * Where the ads' impressions and their paid revenue arrive.
 */
public class AdRevenueManager {
    private static final String TAG = "ADSDK.AdRevenue";
    private static final AdRevenueManager sInstance = new AdRevenueManager();

    public static AdRevenueManager get() {
        return sInstance;
    }

    /**
     * An impression, with the network's data: "revenue" is what it paid, in USD, which raises the
     * LTV (LTVManager takes it per thousand, as an eCPM).
     */
    public void onAdImpression(String adUnitId, Bundle data) {
        // A null bundle counts as zero revenue, and Bundle.getDouble gives 0.0 when the key is
        // missing. In both cases increaseLTV is still called, with 0.
        double revenue = data == null ? 0 : data.getDouble("revenue");
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onAdImpression " + adUnitId + " revenue: " + revenue);
        }
        // For example, an impression that paid 0.002 USD adds 2.0.
        LTVManager.get().increaseLTV(revenue * 1000);
    }

    public void onAdFill(String adUnitId) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "onAdFill " + adUnitId);
        }
    }
}
