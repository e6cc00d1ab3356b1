/*
 * Tests the debug and test-mode switches, platform disabling, and the parameter check against the
 * build type. Preference values are written between init calls to show that stored values override
 * init's arguments. The debuggable flag of the shared application info is flipped so that the app
 * reads as a release build or a debug build.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.utils.SdkInitParameterCheckUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDebugUtilTest {

    @Test
    public void storedOverridesWinOverTheDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // With both boolean arguments true and no stored values, logging and test mode come on.
        AdDebugUtil.init(app, "{}", true, true, null, null, false, "");
        assertTrue(LogUtil.isShowLog());
        assertTrue(BaseMinovexAd.isTestMode());

        // A stored "0" under each key turns that switch off on the next init, even though the
        // arguments still say true.
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_SHOW_LOG_KEY, "0");
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_AD_TEST_MODE_KEY, "0");
        AdDebugUtil.init(app, "{}", true, true, null, null, false, "");
        assertFalse(LogUtil.isShowLog());
        assertFalse(BaseMinovexAd.isTestMode());

        // A stored "1" makes isDebug return true even when its argument is false.
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_DEBUG_KEY, "1");
        assertTrue(AdDebugUtil.isDebug(app, false));
        assertFalse(AdDebugUtil.isLogToTxt(app));
    }

    @Test
    public void platformsAreDisabledEverywhereOrPerPlacement() {
        AdDisableManager manager = AdDisableManager.getInstance();
        // A platform disabled with no placement is refused everywhere, while other platforms stay
        // valid.
        manager.addDisablePlatform(Platform.UNKNOWN);
        assertFalse(manager.isValidPlatform(Platform.UNKNOWN));
        assertTrue(manager.isValidPlatform(Platform.APPLOVINMAX));

        // This rule covers only this one placement and unit pair. Another unit, or an empty
        // placement id, is still valid.
        manager.addDisablePlatform("test_pid", "test_unit1", Platform.APPLOVINMAX);
        assertFalse(manager.isValidPlatform("test_pid", "test_unit1", Platform.APPLOVINMAX));
        assertTrue(manager.isValidPlatform("test_pid", "test_unit2", Platform.APPLOVINMAX));
        assertTrue(manager.isValidPlatform("", "test_unit1", Platform.APPLOVINMAX));
        // Adding a rule with an empty unit throws NullPointerException, which the test expects.
        try {
            manager.addDisablePlatform("test_pid", "");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void aReleaseBuildRefusesDebugOnOrOnlineOff() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        // Clearing FLAG_DEBUGGABLE makes the app read as a release build.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SdkInitParameterCheckUtils.check(app, false, true);
        // Of the three pairs tried, a release build accepts only false followed by true.
        for (boolean[] wrong : new boolean[][]{{true, true}, {false, false}}) {
            try {
                SdkInitParameterCheckUtils.check(app, wrong[0], wrong[1]);
                fail();
            } catch (RuntimeException expected) {
            }
        }
        // With the flag set again, true followed by false passes.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SdkInitParameterCheckUtils.check(app, true, false);
    }
}
