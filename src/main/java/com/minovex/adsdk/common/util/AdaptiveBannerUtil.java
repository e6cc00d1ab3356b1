/*
 * Reads the stored switch that turns adaptive banners off.
 */
package com.minovex.adsdk.common.util;

import android.app.Application;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;

/**
 * Banners take the adaptive height unless the stored switch turns it off.
 */
public class AdaptiveBannerUtil {
    public static final String DISABLE_ADAPTIVE_BANNER_KEY = "disable_adaptive_banner";

    public static boolean isDisableAdaptiveBanner() {
        Application app = AppStatus.getInstance().getApplication();
        // Before the application is known, the preferences cannot be read, so the answer is false
        // and banners stay adaptive.
        return app != null && SharedPreferencesUtils.getBoolean(app, DISABLE_ADAPTIVE_BANNER_KEY, false);
    }
}
