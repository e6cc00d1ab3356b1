/*
 * Maps a network name from the ad config to its constant: fromStr compares case-insensitively, so
 * "AppLovinMax" gives APPLOVINMAX, and any name without a match, null included, gives UNKNOWN.
 */
package com.minovex.adsdk.common;

/**
 * Ad networks; {@link #name} is the network's name in the ad config ("requestNetwork",
 * "networkName").
 */
public enum Platform {
    UNKNOWN("unknown"),
    APPLOVINMAX("applovinmax"),
    APS("aps");

    public final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Platform fromStr(String name) {
        for (Platform platform : values()) {
            if (platform.name.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return UNKNOWN;
    }
}
