package com.minovex.adsdk.ad.max.reward;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.StatsIdStore;

/**
 * Connects the rewarded flow to the adapter's rewarded-video load and show calls, registering this
 * as the callback so completion, close and error events reach MaxRewardLoadApi.
 */
public class MaxRewardLoadImpl extends MaxRewardLoadApi{
    private static final String TAG = "ADSDK." + MaxRewardLoadImpl.class.getSimpleName();
    public MaxRewardLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        // Unlike the interstitial implementation, the ad type here is fixed to REWARDED instead of
        // read from the unit.
        adapter.loadRewardedVideoAd(new RequestAd(adUnitId, requestId, AdType.REWARDED), this);
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        adapter.showRewardedVideoAd(adUnit.getAdUnitId(), this);
        return adUnit;
    }
}
