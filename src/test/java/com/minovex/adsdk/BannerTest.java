/*
 * Checks how showBanner places a banner in a container and picks its format from the size that was
 * set. It also checks what showBanner returns when nothing new is shown.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.BANNER;
import static com.minovex.adsdk.TestHost.INTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.minovex.adsdk.common.BannerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void aBannerFillsItsEmptyContainerAndShowsThereOnce() {
        TestHost host = new TestHost().start();
        FrameLayout container = new FrameLayout(host.controller.get());
        host.controller.get().setContentView(container);
        // HEIGHT_LARGE gives a banner in the MREC format, as asserted below.
        AdSdk.setBannerSize(BANNER, BannerSize.HEIGHT_LARGE);
        // Shown before any load: the container stays empty until the banner fills.
        assertEquals("max_banner_1", AdSdk.showBanner(BANNER, container, "home").getAdUnitId());
        assertEquals(0, container.getChildCount());
        AdSdk.load(BANNER);
        TestHost.idle();
        // Loading fills the container that was shown earlier, without a second showBanner call.
        MaxAdView banner = (MaxAdView) container.getChildAt(0);
        assertSame(MaxAdFormat.MREC, banner.getAdFormat());
        // The impression event carries the placement's slot id from the config.
        assertEquals("aps_banner_slot_1", host.lastEvents.get("ad_impression").getString("amazon_slot_id"));
        assertEquals(1, host.count("ad_show"));

        container.setVisibility(View.GONE);
        // A second show into the container that already holds the banner returns no unit id. It
        // makes the container visible again, keeps the same view and leaves ad_show_timing at 1.
        assertNull(AdSdk.showBanner(BANNER, container, "home").getAdUnitId());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(banner, container.getChildAt(0));
        assertEquals(1, host.count("ad_show_timing"));

        // A placement that is not a banner, and an unknown placement, both give an AdUnitInfo with
        // a null unit id rather than null.
        assertNull(AdSdk.showBanner(INTER, container, "home").getAdUnitId());
        assertNull(AdSdk.showBanner("unknown", container, "home").getAdUnitId());
    }
}
