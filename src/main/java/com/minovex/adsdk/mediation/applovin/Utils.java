/*
 * Maps AppLovin values to mediation ones: SDK error codes become AdError values, and banner sizes
 * become AppLovinAdSize.
 */
package com.minovex.adsdk.mediation.applovin;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.AdError;

public class Utils {
    /**
     * Only 204 and -22 have their own errors. Any other code, for example 500, becomes AdLoadFail
     * with the text applovin:errorCode=500.
     */
    public static AdError convertAdError(int errorCode) {
        if (errorCode == 204) {
            return AdError.NoFill;
        } else if (errorCode == -22) {
            return AdError.AdNotAvailable;
        }

        return AdError.AdLoadFail.extra("applovin:errorCode=" + errorCode);
    }


    /**
     * Small maps to BANNER, medium to LEADER and large to MREC; any other value, null included,
     * keeps the BANNER default.
     */
    public static AppLovinAdSize getAdSize(BannerSize bannerSize) {
        AppLovinAdSize adSize = AppLovinAdSize.BANNER;
        if (bannerSize == BannerSize.HEIGHT_SMALL) {
            adSize = AppLovinAdSize.BANNER;
        } else if (bannerSize == BannerSize.HEIGHT_MEDIUM) {
            adSize = AppLovinAdSize.LEADER;
        } else if (bannerSize == BannerSize.HEIGHT_LARGE) {
            adSize = AppLovinAdSize.MREC;
        }
        return adSize;
    }

}
