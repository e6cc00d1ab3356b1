/*
 * Checks that a watched rewarded ad calls onRewardedVideoCompleted with its unit id between show
 * and close. It also checks that ad_reward is reported once and that the ad loads again after
 * closing.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.REWARD;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {

    @Test
    public void aWatchedAdRewardsThenClosesAndLoadsAgain() {
        TestHost host = new TestHost().start();
        AdSdk.load(REWARD);
        TestHost.idle();
        assertEquals("max_reward_1", AdSdk.show(REWARD, "shop", "coins").getAdUnitId());
        TestHost.idle();
        assertEquals(Arrays.asList("init onSuccess", REWARD + " onADLoaded applovinmax", REWARD + " onADShow",
                REWARD + " onRewardedVideoCompleted max_reward_1", REWARD + " onADClose",
                REWARD + " onADLoaded applovinmax"), host.calls);
        // One reward event for the one completed view, although two loads happened.
        assertEquals(1, host.count("ad_reward"));
    }
}
