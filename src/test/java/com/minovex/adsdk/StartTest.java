/*
 * Checks that a load called before init is held until the activity comes to the front. Only then
 * does init succeed and the held load run.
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
public class StartTest {

    @Test
    public void initEndsWhenTheAppComesToTheFrontAndReplaysTheLoadsMadeBefore() {
        TestHost host = new TestHost();
        AdSdk.load(INTER);
        host.init(TestHost.KEYS);
        AdSdk.registerListener(INTER, host.listener(INTER));
        TestHost.idle();
        // After idling with no activity, no callbacks have fired and no ad_request has been sent.
        assertTrue(host.calls.isEmpty());
        assertEquals(0, host.count("ad_request"));

        host.startActivity();
        assertEquals(Arrays.asList("init onSuccess", INTER + " onADLoaded applovinmax"), host.calls);
        // Once the activity starts, the stats events arrive in exactly this order.
        assertEquals(Arrays.asList("ad_core_init", "ad_request", "ad_fill"), host.events);
        assertEquals(INTER, host.lastEvents.get("ad_fill").getString("placement_id"));
    }
}
