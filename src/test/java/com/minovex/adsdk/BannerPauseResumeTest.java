/*
 * Checks that a banner reports ad_banner_duration once for each visible span, whether the span
 * ends through AdSdk.pauseAd or through the activity pausing. It also checks that destroying the
 * activity removes the banner.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.BANNER;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerPauseResumeTest {

    @Test
    public void eachVisibleSpanReportsItsDurationOnceAndTheActivityEndTakesTheBannerAway() {
        TestHost host = new TestHost().start();
        FrameLayout container = new FrameLayout(host.controller.get());
        host.controller.get().setContentView(container);
        AdSdk.load(BANNER);
        TestHost.idle();
        // The banner has not been shown yet, so no span is open and nothing is reported.
        AdSdk.pauseAd(BANNER);
        assertEquals(0, host.count("ad_banner_duration"));
        AdSdk.showBanner(BANNER, container, "home");
        TestHost.idle();
        assertEquals(1, container.getChildCount());

        AdSdk.pauseAd(BANNER);
        // The second pause finds no open span, so the count stays at 1.
        AdSdk.pauseAd(BANNER);
        assertEquals(1, host.count("ad_banner_duration"));
        AdSdk.resumeAd(BANNER);
        host.controller.pause();
        assertEquals(2, host.count("ad_banner_duration"));
        // The resume opens a third span, which the next pause closes. The destroy then empties the
        // container.
        host.controller.resume().pause().stop().destroy();
        assertEquals(3, host.count("ad_banner_duration"));
        assertEquals(0, container.getChildCount());
    }
}
