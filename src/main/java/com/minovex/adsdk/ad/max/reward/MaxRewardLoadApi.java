package com.minovex.adsdk.ad.max.reward;

import android.os.Bundle;

import com.minovex.adsdk.ad.strategy.MaxLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

/**
 * Rewarded-video layer over MaxLoadStrategy with the same reload rules as the interstitial one:
 * close, load error and show error each call reLoad for the unit, passing true only after a load
 * error. It also forwards reward completion to the app listener. show resolves a valid unit and
 * its platform adapter before handing off to innerShow.
 */
public abstract class MaxRewardLoadApi extends MaxLoadStrategy {
    private static final String TAG = "ADSDK." + MaxRewardLoadApi.class.getSimpleName();
    public MaxRewardLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public void onADClose(String unitId, String requestId, Bundle data) {
        super.onADClose(unitId, requestId, data);
        reLoad(unitId, false);
    }

    @Override
    public void onLoadError(String unitId,String requestId, AdError error) {
        super.onLoadError(unitId, requestId, error);
        reLoad(unitId, true);
    }

    @Override
    public void onRewardedVideoCompleted(String unitId, String requestId, Bundle bundle) {
        super.onRewardedVideoCompleted(unitId, requestId, bundle);
        // The listener field is read once into a local, so the null check and the call use the
        // same reference even if setAdListener runs in between; only the unit id is passed on, not
        // the request id or bundle.
        IADListener listener = mAdListener;
        if (listener != null) {
            listener.onRewardedVideoCompleted(unitId);
        }
    }

    @Override
    public void onShowError(String unitId,  AdError error) {
        super.onShowError(unitId, error);
        reLoad(unitId, false);
    }

    @Override
    public AdUnit show() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null){
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            return innerShow(adapter, adUnit);
        } catch (Throwable t) {
            t.printStackTrace();
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.extra(t.getMessage()));
        }
        return null;
    }

    protected abstract AdUnit innerShow(Adapter adapter, AdUnit adUnit);
}
