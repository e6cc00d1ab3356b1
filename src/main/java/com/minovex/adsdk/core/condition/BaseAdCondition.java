/*
 * Holds the PlacementAdUnit shared by the condition subclasses. It gives them adapter lookup by
 * platform, plus a placement id and platform name that tolerate null.
 */
package com.minovex.adsdk.core.condition;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public class BaseAdCondition {

    /**
     * 用来计算所有的条件逻辑
     */
    private PlacementAdUnit mPlacementAdUnit;


    public BaseAdCondition(PlacementAdUnit placementAdUnit) {
        mPlacementAdUnit = placementAdUnit;
    }

    protected Adapter getLoadAdapter(AdUnit adUnit){
        // The adapter is chosen purely by the unit's platform, so units on the same platform share
        // one adapter.
        return AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
    }

    protected PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }

    protected String getPlacementId() {
        // A null placement gives a null id instead of throwing.
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        }

        return null;
    }

    protected String getPlatform(AdUnit adUnit) {
        // A null unit or a null platform both fall back to the UNKNOWN name.
        if (adUnit == null) {
            return Platform.UNKNOWN.name;
        } else {
            Platform platform = adUnit.getPlatform();
            if (platform == null) {
                return Platform.UNKNOWN.name;
            } else {
                return platform.name;
            }
        }
    }
}
