package com.minovex.adsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.common.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDebugUtilTest {

    @Test
    public void storedOverridesWinOverTheDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        AdDebugUtil.init(app, "{}", true, true, null, null, false, "");
        assertTrue(LogUtil.isShowLog());
        assertTrue(BaseMinovexAd.isTestMode());

        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_SHOW_LOG_KEY, "0");
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_AD_TEST_MODE_KEY, "0");
        AdDebugUtil.init(app, "{}", true, true, null, null, false, "");
        assertFalse(LogUtil.isShowLog());
        assertFalse(BaseMinovexAd.isTestMode());

        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_DEBUG_KEY, "1");
        assertTrue(AdDebugUtil.isDebug(app, false));
        assertFalse(AdDebugUtil.isLogToTxt(app));
    }
}
