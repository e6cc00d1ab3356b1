// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (an ad service, not rebuilt).
package com.applovin.sdk;

/**
 * Empty here, unlike AppLovin, whose configuration reports such things as the user's country code.
 */
public class AppLovinSdkConfiguration {
}
