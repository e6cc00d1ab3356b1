/*
 * Adapts MAX's revenue callback to a one-method Callback: it logs the ad's network placement and
 * revenue, then hands the ad on unchanged. One instance can serve any format that accepts a
 * MaxAdRevenueListener.
 */
package com.minovex.adsdk.mediation.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.minovex.adsdk.common.util.LogUtil;

/**
 * MAX's revenue callback. Paid revenue counts as the impression, so each format reports its
 * impression from here.
 */
public class RevenueListener implements MaxAdRevenueListener {
    private final Callback mCallback;

    public RevenueListener(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        LogUtil.i("ADSDK_ApplovinMax", "onAdRevenuePaid " + ad.getNetworkPlacement() + " : " + ad.getRevenue());
        // mCallback is not null-checked, so the constructor must be given a real callback.
        mCallback.onRevenuePaid(ad);
    }

    public interface Callback {
        void onRevenuePaid(MaxAd ad);
    }
}
