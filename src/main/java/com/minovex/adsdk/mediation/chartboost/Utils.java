/*
 * Maps Chartboost impression errors to the SDK's AdError values, alongside the cache-error mapping
 * in ChartboostAdapter.
 */
package com.minovex.adsdk.mediation.chartboost;

import com.chartboost.sdk.Model.CBError;
import com.minovex.adsdk.common.util.AdError;

public class Utils {
    /**
     * Network failures at load or show give NetworkError. A web-view timeout gives AdLoadFail
     * tagged "timeout", and any other value is tagged with its enum name. A null error throws in
     * the switch.
     */
    public static AdError convertAdError(CBError.CBImpressionError error) {
        switch (error) {
            case NO_AD_FOUND:
                return AdError.NoFill;
            case NETWORK_FAILURE:
            case INTERNET_UNAVAILABLE:
            case INTERNET_UNAVAILABLE_AT_SHOW:
                return AdError.NetworkError;
            case WEB_VIEW_PAGE_LOAD_TIMEOUT:
                return AdError.AdLoadFail.extra("chartboost:timeout");
            default:
                return AdError.AdLoadFail.extra("chartboost:" + error.name());
        }
    }
}
