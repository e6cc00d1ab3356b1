/*
 * Two banner heights in dp, with HEIGHT_SMALL as the default; getHeightDp gives 50 or 250.
 */
package com.minovex.adsdk.common;

public enum BannerSize {
    /** The standard 50 dp banner. */
    HEIGHT_SMALL(50),
    /** A 300x250 dp MREC. */
    HEIGHT_LARGE(250);

    private final int mHeightDp;

    BannerSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public static BannerSize getDefault() {
        return HEIGHT_SMALL;
    }

    public int getHeightDp() {
        return mHeightDp;
    }
}
