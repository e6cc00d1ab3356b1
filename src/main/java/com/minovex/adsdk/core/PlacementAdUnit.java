/*
 * Builds a placement and its AdUnits from its config entry; every unit shares the placement's id
 * and ad type.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.config.parse.AdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A placement of the config: its ad type, by the name of the placementType ("interstitial",
 * "rewarded", "banner", "native", "splash"), and its ad units in the config's order.
 */
public class PlacementAdUnit extends BasePlacementAdUnit {
    private final String mPlacementId;
    private final AdType mAdType;
    private final List<AdUnit> mAdUnits = new ArrayList<>();

    public PlacementAdUnit(AdConfig.PlacementConfig config) {
        mPlacementId = config.mPlacementId;
        // Upper-casing in the US locale makes "banner" give BANNER whatever the device locale is;
        // a name with no AdType makes valueOf throw IllegalArgumentException.
        mAdType = AdType.valueOf(config.mPlacementType.toUpperCase(Locale.US));
        for (AdConfig.OptionAdUnitsConfig unitConfig : config.mOptionAdUnitsConfigs) {
            mAdUnits.add(new AdUnit(mPlacementId, mAdType, unitConfig));
        }
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }

    /**
     * Highest eCPM first; units of equal eCPM keep their order.
     */
    public void sortAdUnitByPrice() {
        // List.sort is stable, which keeps equal eCPMs in config order. It reorders the very list
        // that getAdUnits returns.
        mAdUnits.sort((a, b) -> Double.compare(b.getEcpm(), a.getEcpm()));
    }
}
