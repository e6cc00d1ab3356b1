package com.minovex.adsdk.core.config;

import com.minovex.adsdk.core.config.model.AdConfigResult;

/**
 * Gets the ad config through the config pipeline.
 */
public class AdConfigManager {
    private static final AdConfigManager sInstance = new AdConfigManager();

    public static AdConfigManager get() {
        return sInstance;
    }

    public void getRemoteAdConfig(AdConfigResultListener listener) {
    }

    public interface AdConfigResultListener {
        void onSuccess(AdConfigResult config);

        void onFail(Throwable e);
    }
}
