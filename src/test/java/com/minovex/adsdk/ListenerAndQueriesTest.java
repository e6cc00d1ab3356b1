/*
 * Checks the validity queries before and after a load, and that clearing or unregistering a
 * listener silences the callbacks of its placement. It also checks that muting reaches the
 * AppLovin SDK settings.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.INTER;
import static com.minovex.adsdk.TestHost.REWARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListenerAndQueriesTest {

    @Test
    public void listenersQueriesAndMute() {
        TestHost host = new TestHost().start();
        assertFalse(AdSdk.isValid(INTER, "p"));
        // A known placement that has not loaded gives an AdUnitInfo with a null id, while an
        // unknown placement gives null itself.
        assertNull(AdSdk.getValidAdInfo(INTER, "p").getAdUnitId());
        AdSdk.load(INTER);
        AdSdk.load(REWARD);
        TestHost.idle();
        assertTrue(AdSdk.isValid(INTER, "p"));
        assertEquals("max_inter_1", AdSdk.getValidAdInfo(INTER, "p").getAdUnitId());
        assertNull(AdSdk.getValidAdInfo("unknown", "p"));

        // Both calls leave the placement without a listener, so the shows below add no calls.
        AdSdk.registerListener(INTER, null);
        AdSdk.unRegisterListener(REWARD);
        AdSdk.show(INTER, "p", "s");
        AdSdk.show(REWARD, "p", "s");
        TestHost.idle();
        assertEquals(Arrays.asList("init onSuccess", INTER + " onADLoaded applovinmax", REWARD + " onADLoaded applovinmax"),
                host.calls);

        AdSdk.muteAd(true);
        // The mute flag is read back from the AppLovin SDK's own settings.
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().isMuted());
    }
}
