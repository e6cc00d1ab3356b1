/*
 * Runs one interstitial through load, show and close. It then checks the order of callbacks, the
 * revenue and position of the impression, and that a new load follows the close.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.INTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void loadShowPayCloseAndLoadAgain() {
        TestHost host = new TestHost().start();
        AdSdk.load(INTER);
        TestHost.idle();
        assertTrue(AdSdk.isReady(INTER, "level_end", "level_1"));

        assertEquals("max_inter_1", AdSdk.show(INTER, "level_end", "level_1").getAdUnitId());
        TestHost.idle();
        // The second onADLoaded comes from the reload that follows the close.
        assertEquals(Arrays.asList("init onSuccess", INTER + " onADLoaded applovinmax", INTER + " onADShow",
                INTER + " onADClose", INTER + " onADLoaded applovinmax"), host.calls);
        assertEquals(0.01, host.lastEvents.get("ad_impression").getDouble("revenue"), 0);
        assertEquals("level_end", host.lastEvents.get("ad_impression").getString("position"));
        // Two requests are counted: the first load and the reload after the close.
        assertEquals(2, host.count("ad_request"));
    }
}
