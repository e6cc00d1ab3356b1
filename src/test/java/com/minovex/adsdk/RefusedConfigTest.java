/*
 * Checks that an init whose config the checks refuse ends in a single onError with code 3 and
 * reports error_code 0 in ad_core_init_error. After that, show returns a default AdUnitInfo.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefusedConfigTest {

    @Test
    public void aConfigTheChecksRefuseEndsInitWithAnError() {
        // No activity is started and no placement listener is registered in this test.
        TestHost host = new TestHost();
        // No config in that asset folder: the empty config has no configId.
        host.init("{\"productionId\":\"test\",\"localDomainConfigPath\":\"none/\"}");
        assertEquals(1, host.calls.size());
        assertTrue(host.calls.get(0), host.calls.get(0).startsWith("init onError AdError{code=3"));
        assertEquals(0, host.lastEvents.get("ad_core_init_error").getInt("error_code"));
        assertEquals(new AdUnitInfo().toString(), AdSdk.show(TestHost.INTER, "p", "s").toString());
    }
}
