// Stand-in for the AppLovin SDK's AppLovinSdkSettings (an ad service, not rebuilt).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean isMuted;

    public void setMuted(boolean muted) {
        // Only stored here, where AppLovin mutes video ads with it.
        isMuted = muted;
    }

    public boolean isMuted() {
        return isMuted;
    }
}
