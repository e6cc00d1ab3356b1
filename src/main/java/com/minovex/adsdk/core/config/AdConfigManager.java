package com.minovex.adsdk.core.config;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AdLocalConfigProcessor;
import com.minovex.adsdk.core.config.model.AdConfigResult;

/**
 * Gets the ad config through the config pipeline.
 */
public class AdConfigManager {
    private static final AdConfigManager sInstance = new AdConfigManager();

    public static AdConfigManager get() {
        return sInstance;
    }

    /**
     * The ad config the local processor chooses, the cached one or the app's asset; it throws for
     * one that the checks refuse.
     */
    public AdConfigResult getLocalAdConfig(InitParameter initParameter) throws Exception {
        return new AdConfigResult(new AdLocalConfigProcessor(initParameter).getLocalConfig());
    }

    public void getRemoteAdConfig(AdConfigResultListener listener) {
    }

    public interface AdConfigResultListener {
        void onSuccess(AdConfigResult config);

        void onFail(Throwable e);
    }
}
