/*
 * Concrete rewarded strategy: doAdapterLoad always requests AdType.REWARDED and innerShow displays
 * by unit id. Each uses the adapter's bidder method when BiddingUtils flags the network, and the
 * standard one otherwise.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.utils.BiddingUtils;

public class RewardLoadImpl extends RewardLoadApi{

    private static final String TAG = "ADSDK.RewardLoadImpl";

    public RewardLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        final String adUnitId = adUnit.getAdUnitId();
        final String requestId = StatsIdStore.get().getRequestId(adUnitId);
        final RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.REWARDED);
        if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
            // The placement id for the bidder JSON is read through getPlacementAdUnit, so the
            // bidder path needs the placement config to be present.
            adapter.loadBidderRewardedAd(requestAd, this,
                    DataRepository.get()
                            .getBidderJSONByPidAndPlatform(getPlacementAdUnit().getPlacementId(),
                                    adUnit.getPlatform()));
        } else {
            adapter.loadRewardedVideoAd(requestAd, this);
        }
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
            // Bidding method
            adapter.showBidderRewardedAd(adUnit.getAdUnitId(), this);
        } else {
            // Global method
            adapter.showRewardedVideoAd(adUnit.getAdUnitId(), this);
        }
        return adUnit;
    }

    /**
     * Does no cleanup, and the parent's destroy is not called.
     */
    @Override
    public void destroy() {
    }
}
