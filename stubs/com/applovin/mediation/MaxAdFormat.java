// Stand-in for the AppLovin MAX SDK's MaxAdFormat (an ad service, not rebuilt): banner and MREC
// heights in dp.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);
    public static final MaxAdFormat MREC = new MaxAdFormat(250);

    private final AppLovinSdkUtils.Size mSize;

    private MaxAdFormat(int height) {
        mSize = new AppLovinSdkUtils.Size(height);
    }

    public AppLovinSdkUtils.Size getSize() {
        return mSize;
    }

    /** The stand-in serves fixed-size creatives, so the adaptive size is the fixed one. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return mSize;
    }
}
