/*
 * Host callbacks for one placement; every callback takes the platform name except the reward
 * callback, which takes a unit id.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public interface IADListener {
    void onADLoaded(String platform);

    void onADShow(String platform);

    void onADClick(String platform);

    void onADClose(String platform);

    void onError(String platform, AdError error);

    void onRewardedVideoCompleted(String unitId);
}
