/*
 * Concrete strategy for interstitial and app-open units. doAdapterLoad builds a RequestAd from the
 * unit id, its StatsIdStore request id and the unit type. For interstitials it calls the adapter's
 * bidder load with the placement's bidder JSON when BiddingUtils flags the network, and the
 * standard load otherwise. App-open units always use the standard path, and innerShow follows the
 * same split when displaying.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.utils.BiddingUtils;

public class InterLoadImpl extends InterLoadApi {

    public InterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        final AdType adType = adUnit.getAdType();
        final String adUnitId = adUnit.getAdUnitId();
        final String requestId = StatsIdStore.get().getRequestId(adUnitId);
        final RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);
        switch (adType) {
            case INTERSTITIAL:
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding load
                    adapter.loadBidderInterstitialAd(requestAd, this,
                            DataRepository.get()
                                    .getBidderJSONByPidAndPlatform(getPlacementId(),
                                            adUnit.getPlatform()));
                } else {
                    // Global load
                    adapter.loadInterstitialAd(requestAd, this);
                }
                break;
            case APPOPEN:
                adapter.loadAppOpenAd(requestAd, this);
                break;
            // Other ad types send no request.
            default:
                break;
        }
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        final AdType adType = adUnit.getAdType();
        switch (adType) {
            case INTERSTITIAL:
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding method
                    adapter.showBidderInterstitialAd(adUnit.getAdUnitId(), this);
                } else {
                    // Global method
                    adapter.showInterstitialAd(adUnit.getAdUnitId(), this);
                }
                break;
            case APPOPEN:
                adapter.showAppOpenAd(adUnit.getAdUnitId(), this);
                break;
            default:
                break;
        }
        // The unit is returned even for a type that matched no case.
        return adUnit;
    }

    /**
     * Releases nothing, and the parent's destroy is not called.
     */
    @Override
    public void destroy() {
    }
}
