// Stand-in for the AppLovin SDK's AppLovinSdkUtils (an ad service, not rebuilt).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height only here; AppLovin's Size also has a width, such as 320 for a banner.
     */
    public static class Size {
        private final int mHeight;

        public Size(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
