// Stand-in for the AppLovin SDK's AppLovinSdkInitializationConfiguration (an ad service, not
// rebuilt): what an initialize is given. The stand-in serves every SDK key alike.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMediationProvider(String mediationProvider) {
            // The provider is dropped here; AppLovin keeps it in the built configuration.
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
