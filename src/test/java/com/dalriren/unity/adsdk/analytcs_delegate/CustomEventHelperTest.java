/*
 * Tests CustomEventHelper's matching of custom and per-name events and its list of revenue data.
 * The helper keeps static state, so each step builds on the setup left by the one before it, and
 * the order of calls inside a test matters.
 */
package com.dalriren.unity.adsdk.analytcs_delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventHelperTest {

    @Test
    public void customGrtEventFollowsLiveDayRangeAndMediaSource() {
        // Media sources come as a JSON array and the live-day range is 1 to 7. Day 7 matches and
        // day 8 does not, so the upper bound 7 is inclusive.
        CustomEventHelper.initCustomGrtData("grt_purchase", "[\"facebook\",\"google\"]", 1, 7);
        assertEquals("grt_purchase", CustomEventHelper.getCustomGrtEventName());
        CustomEventHelper.setMediaSource("google");
        CustomEventHelper.setLiveDay(7);
        assertTrue(CustomEventHelper.isAfCustomGrtEvent());
        CustomEventHelper.setLiveDay(8);
        assertFalse(CustomEventHelper.isAfCustomGrtEvent());
        CustomEventHelper.setLiveDay(1);
        // Source matching is case-sensitive: "Google" fails where "google" passed.
        CustomEventHelper.setMediaSource("Google");
        assertFalse(CustomEventHelper.isAfCustomGrtEvent());

        // Without a source list any source matches, so "Google" now passes.
        CustomEventHelper.initCustomGrtData("grt_purchase", 1, 7);
        assertTrue(CustomEventHelper.isAfCustomGrtEvent());
        // The all-channels overload clears the list, and an empty array does not refill it.
        CustomEventHelper.setMediaSource("google");
        // An empty array leaves the list empty, yet "google" no longer matches here.
        CustomEventHelper.initCustomGrtData("grt_purchase", "[]", 1, 7);
        assertFalse(CustomEventHelper.isAfCustomGrtEvent());
    }

    @Test
    public void grtEventNamesAndFacebookData() {
        CustomEventHelper.setGrtAFEventNames("[\"level_up\",\"iap\"]");
        // A malformed string leaves the names set before it in place, as the next asserts show.
        CustomEventHelper.setGrtAFEventNames("not json");
        assertTrue(CustomEventHelper.isAfGrtEvent("iap"));
        assertFalse(CustomEventHelper.isAfGrtEvent("ad_show"));

        // An entry with an empty event name is skipped, so only the second call adds one.
        CustomEventHelper.addFacebookGrtData("", "0.99");
        CustomEventHelper.addFacebookGrtData("fb_purchase", "0.99");
        assertEquals(1, CustomEventHelper.getFacebookGrtDataList().size());
        assertEquals("0.99", CustomEventHelper.getFacebookGrtDataList().get(0).getRevenue());
    }
}
