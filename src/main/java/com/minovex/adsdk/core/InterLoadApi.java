/*
 * Base for interstitial strategies: show renders the best ready unit through its platform adapter,
 * and closing an ad triggers the next load.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class InterLoadApi extends AbsLoadStrategy {

    private final static String TAG = "ADSDK.InterLoadApi";

    public InterLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public void onADClose(final String adUnitId, final String requestId) {
        // After the base handling, bidding state is released and a new load starts, so a unit is
        // being fetched again as soon as the previous ad closes.
        super.onADClose(adUnitId, requestId);
        destroyBiddingAd();
        LogUtil.i(TAG, "AD closed，auto load next");
        load();
    }

    /**
     * Returns the unit handed to the adapter. It returns null when none is ready or when the
     * subclass threw; a throw is reported through onShowError with AdShowFail and the exception's
     * message.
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
