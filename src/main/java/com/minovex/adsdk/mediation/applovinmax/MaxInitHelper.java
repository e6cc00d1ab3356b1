/*
 * Builds an AppLovin initialization configuration from the SDK key, with MAX as the mediation
 * provider. It then starts the AppLovin SDK and tells the listener when initialization completes.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Application;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

/**
 * Starts the MAX SDK with the SDK key of the config's network entry ("appID").
 */
public class MaxInitHelper {
    private static final String TAG = "ADSDK_MaxInitHelper";

    public static void init(Application application, Map<String, Object> initParams, IInitListener listener) {
        // With null params the key is empty. With params that lack appID, String.valueOf turns the
        // missing value into the text "null".
        String sdkKey = initParams == null ? "" : String.valueOf(initParams.get("appID"));
        AppLovinSdkInitializationConfiguration configuration = AppLovinSdkInitializationConfiguration
                .builder(sdkKey, application)
                .setMediationProvider("max")
                .build();
        // onSuccess runs whenever the completion callback runs, whatever sdkConfiguration holds.
        // listener is not null-checked, so it must be given.
        AppLovinSdk.getInstance(application).initialize(configuration, sdkConfiguration -> {
            LogUtil.i(TAG, "max init success");
            listener.onSuccess();
        });
    }
}
