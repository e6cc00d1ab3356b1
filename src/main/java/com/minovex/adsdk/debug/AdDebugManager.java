/*
 * Reads two debug settings from shared preferences through a singleton: the asset path of a test
 * ad config, whose presence turns test mode on, and a delay in milliseconds. Both reads fall back
 * to defaults when the application is not yet known, so they can be called before init.
 */
package com.minovex.adsdk.debug;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;

/**
 * Stored debug settings of the config pipeline, kept beside AdDebugUtil's overrides: an asset
 * config that replaces the chosen one, and the user-tag delay.
 */
public class AdDebugManager {
    public static final String TEST_AD_CONFIG_PATH_KEY = "test_ad_config_path_key";
    public static final String TEST_DELAY_TIME_KEY = "test_delay_time_key";

    private static final AdDebugManager sInstance = new AdDebugManager();

    public static AdDebugManager get() {
        return sInstance;
    }

    public boolean isTestAdConfig() {
        return !TextUtils.isEmpty(getTestAdConfigPath());
    }

    /**
     * The asset path of the test config, "" when none is set.
     */
    public String getTestAdConfigPath() {
        return getString(TEST_AD_CONFIG_PATH_KEY);
    }

    /**
     * The delay in ms, 0 when none is set.
     */
    public long getDebugDelayTime() {
        try {
            // An empty or non-numeric stored value makes parseLong throw NumberFormatException,
            // which becomes 0. A negative number passes through as it was stored.
            return Long.parseLong(getString(TEST_DELAY_TIME_KEY));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String getString(String key) {
        Application application = AppStatus.getInstance().getApplication();
        // Without an application there is no preference store, so the result is the same default
        // as an unset key.
        return application == null ? "" : SharedPreferencesUtils.getString(application, key, "");
    }
}
