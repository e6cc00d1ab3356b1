/*
 * Wraps one ad config string given at construction and returns it unchanged from getAdConfig.
 */
package com.minovex.adsdk.core.config.parse;

public class AdConfigMulti {
    private String mAdConfig;

    public AdConfigMulti(String config) {
        mAdConfig = config;
    }

    public String getAdConfig() {
        return mAdConfig;
    }
}
