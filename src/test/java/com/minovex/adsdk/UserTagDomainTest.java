/*
 * Checks which domain config init picks from the user tag data. With SIM country "us" the
 * interstitial unit is unit_us. An ad-value change with a media source switches it to unit_fb only
 * after a delay. An optimize-goal change then switches it back at once.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.data.AfData;
import com.minovex.adsdk.core.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserTagDomainTest {

    @Test
    public void aGoalChangeChoosesTheDomainAtOnceAnAdValueChangeAfterTheDelay() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // KEYS has a single closing brace at its end, so the replace adds localDomainConfigPath as
        // the last field.
        new TestHost().init(TestHost.KEYS.replace("}", ",\"localDomainConfigPath\":\"test/\"}"));
        assertEquals("unit_us", unitOfInter());

        update("facebook", "value_1", "");
        assertEquals("unit_us", unitOfInter());
        // Advancing the main looper by 30 seconds runs the delayed switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("unit_fb", unitOfInter());

        // An empty media source with goal "roas" brings unit_us back without any wait.
        update("", "value_1", "roas");
        assertEquals("unit_us", unitOfInter());
    }

    private static void update(String mediaSource, String adValue, String optimizeGoal) {
        LearningsUserTag.updateUserTagData(new UserTagData(new UserTagData.InnerTagData(
                new AfData("", "", mediaSource), adValue, optimizeGoal, "")));
    }

    private static String unitOfInter() {
        // Reads the first ad unit of placement "inter".
        return DataRepository.get().getPlacementAdUnit("inter").getAdUnits().get(0).getAdUnitId();
    }
}
