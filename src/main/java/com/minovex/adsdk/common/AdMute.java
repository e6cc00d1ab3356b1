/*
 * Applies the mute flag to the AppLovin SDK instance of the application that AppStatus recorded in
 * its init.
 */
package com.minovex.adsdk.common;

import com.applovin.sdk.AppLovinSdk;

/**
 * Mutes or unmutes the ads' sound, through the mediation SDK's settings.
 */
public class AdMute {
    public static void muteAd(boolean mute) {
        AppLovinSdk.getInstance(AppStatus.getInstance().getApplication()).getSettings().setMuted(mute);
    }
}
