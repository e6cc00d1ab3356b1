/*
 * Base for rewarded-video strategies. show renders the best ready unit through its platform
 * adapter, and a completed video is forwarded to the placement's listener. Closing an ad releases
 * bidding state and loads the next one.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class RewardLoadApi extends AbsLoadStrategy {

    private static final String TAG = "ADSDK.RewardLoadApi";

    public RewardLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public void onADClose(final String adUnitId, final String requestId) {
        // Starting a load on close means a new rewarded unit is being fetched for the next show.
        super.onADClose(adUnitId, requestId);
        destroyBiddingAd();
        LogUtil.i(TAG, "AD closed，auto load next");
        load();
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId, String requestId) {
        super.onRewardedVideoCompleted(adUnitId, requestId);
        // Completion is forwarded with the unit DataRepository holds for this ad unit id.
        mAdListenerCondition.onRewardedVideoCompleted(DataRepository.get().getAdUnit(adUnitId));
    }

    /**
     * Returns null when nothing is ready or the subclass threw. A throw is reported through
     * onShowError with AdShowFail carrying the message, so the caller sees the same null as for no
     * fill.
     */
    public AdUnit show() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) return null;
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            adUnit = innerShow(adapter, adUnit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            onShowError(
                    adUnit.getAdUnitId(),
                    AdError.AdShowFail.extra(throwable.getMessage())
            );
            adUnit = null;
        }
        return adUnit;

    }


    protected abstract AdUnit innerShow(Adapter adapter, AdUnit adUnit);

}
