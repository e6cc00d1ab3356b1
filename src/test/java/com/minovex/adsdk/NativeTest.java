/*
 * Checks showNative in two cases. On a banner placement it shows a banner view. On a native
 * placement it returns a null unit id and adds no view.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.BANNER;
import static com.minovex.adsdk.TestHost.NATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {

    @Test
    public void aBannerPlacementShowsAsABannerAndANativeOneGivesNothing() {
        TestHost host = new TestHost().start();
        FrameLayout container = new FrameLayout(host.controller.get());
        host.controller.get().setContentView(container);
        AdSdk.load(BANNER);
        AdSdk.load(NATIVE);
        TestHost.idle();
        // The banner placement is served as a MaxAdView under its own banner unit id.
        assertEquals("max_banner_1", AdSdk.showNative(BANNER, container, "home", "feed").getAdUnitId());
        assertTrue(container.getChildAt(0) instanceof MaxAdView);

        FrameLayout nativeContainer = new FrameLayout(host.controller.get());
        // This container is never set as the activity's content, and nothing is added to it.
        assertNull(AdSdk.showNative(NATIVE, nativeContainer, "home", "feed").getAdUnitId());
        assertEquals(0, nativeContainer.getChildCount());
    }
}
