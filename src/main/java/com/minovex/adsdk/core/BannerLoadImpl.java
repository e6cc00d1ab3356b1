/*
 * Concrete banner strategy that loads and renders units of either banner or native format for one
 * placement. doAdapterLoad builds a RequestAd from the unit id, the request id held by
 * StatsIdStore and the unit's type. innerShow renders into the container supplied by
 * BannerLoadApi. Both methods use the adapter's bidder methods when BiddingUtils flags the
 * network, and its standard methods otherwise. Native units are drawn with a layout resource
 * looked up by placement and platform name.
 */
package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.utils.BiddingUtils;

public class BannerLoadImpl extends BannerLoadApi {

    public BannerLoadImpl(String placementId) {
        super(placementId);
    }

    /**
     * Looks up the layout in DataRepository by placement id and platform name, so each network can
     * use its own native layout.
     */
    private int getLayoutResId(AdUnit adUnit) {
        return DataRepository.get()
                .getLayoutResId(getPlacementId(), adUnit.getPlatform().getName());
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        final AdType adType = adUnit.getAdType();
        final String adUnitId = adUnit.getAdUnitId();
        final String requestId = StatsIdStore.get().getRequestId(adUnitId);
        final RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);
        // Types other than BANNER and NATIVE fall to default, and no request is sent for them.
        switch (adType) {
            case BANNER:
                // The bidder banner load passes null as its last argument, while the bidder native
                // load below passes the placement's bidder JSON.
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding load
                    adapter.loadBidderBannerAd(requestAd, BannerSize.getDefault(),
                            this, null);
                } else {
                    // Global load
                    adapter.loadBannerAd(requestAd, BannerSize.getDefault(), this);
                }
                break;
            case NATIVE:
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding load
                    adapter.loadBidderNativeAd(requestAd, this,
                            DataRepository.get()
                                    .getBidderJSONByPidAndPlatform(getPlacementId(),
                                            adUnit.getPlatform()));
                } else {
                    // Global load
                    adapter.loadNativeAd(requestAd, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected AdUnit innerShow(ViewGroup parent, Adapter adapter, AdUnit adUnit) {
        final AdType adType = adUnit.getAdType();
        switch (adType) {
            case BANNER:
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding method
                    adapter.showBidderBannerAd(adUnit.getAdUnitId(), parent, this);
                } else {
                    // Global method
                    adapter.showBannerAd(adUnit.getAdUnitId(), parent, this);
                }
                break;
            case NATIVE:
                if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
                    // Bidding method
                    adapter.showBidderNativeAd(adUnit.getAdUnitId(), parent,
                            getLayoutResId(adUnit), this);
                } else {
                    // Global method
                    adapter.showNativeAd(adUnit.getAdUnitId(), parent,
                            getLayoutResId(adUnit), this);
                }
                break;
            default:
                break;
        }
        // Returns the unit even when its type matched no case and nothing was rendered.
        return adUnit;
    }
}
