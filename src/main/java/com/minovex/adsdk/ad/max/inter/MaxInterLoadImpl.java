package com.minovex.adsdk.ad.max.inter;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.StatsIdStore;

/**
 * Binds the interstitial flow to adapter calls: load requests an interstitial and show displays
 * one, each passing this as the callback so events return to MaxInterLoadApi's handlers.
 */
public class MaxInterLoadImpl extends MaxInterLoadApi{
    public MaxInterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();
        // The request id comes from StatsIdStore keyed by unit id, and the unit's own ad type is
        // sent rather than a fixed one.
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        adapter.loadInterstitialAd(new RequestAd(adUnitId, requestId, adType), this);
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        adapter.showInterstitialAd(adUnit.getAdUnitId(), this);
        return adUnit;
    }
}
