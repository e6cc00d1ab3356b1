/*
 * Wraps the JSON text of one chosen ad config, so the pipeline can hand it on as a single value.
 */
package com.minovex.adsdk.core.config.model;

/**
 * An ad config that the config pipeline chose and checked: its JSON, which DataRepository parses.
 */
public class AdConfigResult {
    private final String mConfig;

    public AdConfigResult(String config) {
        mConfig = config;
    }

    public String getConfig() {
        return mConfig;
    }
}
