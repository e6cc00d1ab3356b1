/*
 * Checks that a show within the minimum interval after the last one returns a null unit id even
 * though an ad is ready. A show with nothing loaded, or on an unknown placement, gives the same
 * empty result.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.INTER;
import static com.minovex.adsdk.TestHost.REWARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowIntervalTest {

    @Test
    public void showsWithinTheIntervalWithoutAnAdOrAPlacementGiveAnEmptyResult() throws Exception {
        new TestHost().start();
        AdSdk.load(INTER);
        TestHost.idle();
        assertEquals("max_inter_1", AdSdk.show(INTER, "p", "s").getAdUnitId());
        TestHost.idle();
        // The reload after the first close has finished, so only the interval blocks the next
        // show.
        assertTrue(AdSdk.isReady(INTER, "p", "s"));
        assertNull(AdSdk.show(INTER, "p", "s").getAdUnitId());
        // After waiting just over a second the next show passes, so the interval here is at most
        // 1010 ms.
        Thread.sleep(1010);
        assertEquals("max_inter_1", AdSdk.show(INTER, "p", "s").getAdUnitId());

        // The rewarded placement was never loaded in this test.
        assertNull(AdSdk.show(REWARD, "p", "s").getAdUnitId());
        assertNull(AdSdk.show("unknown", "p", "s").getAdUnitId());
    }
}
