// Stand-in for the AppLovin MAX SDK's MaxReward (an ad service, not rebuilt): the reward granted
// for a watched rewarded ad.
package com.applovin.mediation;

/**
 * Carries no label or amount here, unlike MAX, whose reward has both.
 */
public class MaxReward {
}
