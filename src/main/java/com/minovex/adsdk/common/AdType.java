/*
 * The five ad formats the SDK distinguishes.
 */
package com.minovex.adsdk.common;

public enum AdType {
    REWARDED, INTERSTITIAL, BANNER, NATIVE, SPLASH
}
