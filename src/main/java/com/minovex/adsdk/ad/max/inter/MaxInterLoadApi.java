package com.minovex.adsdk.ad.max.inter;

import android.os.Bundle;

import com.minovex.adsdk.ad.strategy.MaxLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

/**
 * Interstitial layer over MaxLoadStrategy that reloads a unit after each use: closing, failing to
 * load and failing to show each call reLoad for that unit id, with the second argument true only
 * for a load error. show picks a valid unit, finds the adapter for its platform and hands the
 * actual display to the subclass's innerShow.
 */
public abstract class MaxInterLoadApi extends MaxLoadStrategy {
    private static final String TAG = "ADSDK." + MaxInterLoadApi.class.getSimpleName();
    public MaxInterLoadApi(String placementId) {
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
    public void onShowError(String unitId, AdError error) {
        super.onShowError(unitId, error);
        reLoad(unitId, false);
    }

    @Override
    public AdUnit show() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // Any Throwable from the adapter becomes an AdShowFail error carrying its message, which
        // goes through onShowError and so also triggers a reload.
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
