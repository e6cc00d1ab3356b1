/*
 * Tests how the local ad config processor picks a config from a domain folder, using the country,
 * the user tag's media source, the days since first open and the advertising id. They also check
 * that a cached config is kept only while it passes the checks, and that a debug test config path
 * wins over that choice. Every test goes through chooseConfigId, which runs the processor and
 * asserts that the stored config id matches the one in the returned JSON. reset runs before and
 * after each test, so preferences and tag data never carry over between tests.
 */
package com.minovex.adsdk.core.config.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.data.AfData;
import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.bridge.AdUserTagManager;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLocalConfigProcessorTest {
    private Application app;

    /**
     * Clearing the "minovex_adconfig" preferences removes both the stored config id and the
     * first-open time. The tag manager is initialised again after the tag data is cleared, so that
     * it sees the empty state.
     */
    @Before
    @After
    public void reset() {
        AppStatus.getInstance().init(RuntimeEnvironment.getApplication());
        app = AppStatus.getInstance().getApplication();
        SharedPreferencesUtils.getPreferences(app, "minovex_adconfig").edit().clear().commit();
        LearningsUserTag.updateUserTagData(null);
        AdUserTagManager.get().init();
    }

    /**
     * Runs the processor with a fixed country and version name and with "test/" as the local
     * domain config path. It returns the config id that was stored. The assertion ties the
     * returned JSON to what was stored, so both the choice and the storage are checked. Any
     * exception from the processor or from JSON parsing propagates to the caller.
     */
    private String chooseConfigId(String country) throws Exception {
        InitParameter parameter = new InitParameter(app, "prod", "http://localhost/") {
            @Override
            public String getCountry() {
                return country;
            }

            @Override
            public String getVersionName() {
                return "1.2.0";
            }
        };
        parameter.setLocalDomainConfigPath("test/");
        String config = new AdLocalConfigProcessor(parameter).getLocalConfig();
        assertEquals(new JSONObject(config).getString("configId"), ConfigUtils.getConfigId(app));
        return ConfigUtils.getConfigId(app);
    }

    @Test
    public void choosesTheDomainThatMatchesTheUserBest() throws Exception {
        // "new" needs a newer app, "all" an advertising id, "us_fb" a media source.
        assertEquals("us", chooseConfigId("us"));
    }

    @Test
    public void userTagsLivingDaysAndAdvertisingIdPickTheDomain() throws Exception {
        LearningsUserTag.updateUserTagData(new UserTagData(new UserTagData.InnerTagData(
                new AfData("", "", "facebook"), "", "", "")));
        AdUserTagManager.get().init();
        assertEquals("fb", chooseConfigId("US"));

        // The L suffix matters here: 40 * 24 * 60 * 60 * 1000 = 3,456,000,000, which is larger
        // than Integer.MAX_VALUE (2,147,483,647) and would overflow in int arithmetic.
        long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
        // The first-open time is stored as a decimal string. With it forty days back, the same
        // facebook-tagged user gets "global" instead of "fb".
        SharedPreferencesUtils.setString(app, "adsdk_first_open_time", String.valueOf(fortyDaysAgo));
        assertEquals("global", chooseConfigId("US"));

        // Robolectric's secure settings serve this value as the advertising id. Once it is
        // present, the choice moves on to "all".
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "gaid");
        assertEquals("all", chooseConfigId("US"));
    }

    @Test
    public void aValidCachedConfigIsKeptAndAnInvalidOneDeleted() throws Exception {
        // The stale ad_config_old.json sits in the same directory as the cached config. A run with
        // a valid cache must use the cache ("fb" instead of "us"), keep it, and delete the old
        // file.
        File cached = new File(MediationConfigRepository.get().getAdConfigFilePath(app));
        File old = new File(cached.getParentFile(), "ad_config_old.json");
        write(old, "{}");
        write(cached, read("test/ad_config_fb.json"));
        assertEquals("fb", chooseConfigId("us"));
        assertTrue(cached.exists());
        assertFalse(old.exists());

        // Swapping the request network to admob makes the cached copy fail the config check. The
        // processor then falls back to the domain choice "us" and deletes the cached file.
        write(cached, read("test/ad_config_fb.json").replace("\"applovinmax\",\"adType\"", "\"admob\",\"adType\""));
        assertEquals("us", chooseConfigId("us"));
        assertFalse(cached.exists());
    }

    @Test
    public void theDebugTestConfigWinsAndARefusedConfigIsNotStored() throws Exception {
        // The debug path under TEST_AD_CONFIG_PATH_KEY is read as an asset and overrides the
        // country-based choice.
        SharedPreferencesUtils.setString(app, AdDebugManager.TEST_AD_CONFIG_PATH_KEY, "test/ad_config_all.json");
        assertEquals("all", chooseConfigId("us"));

        SharedPreferencesUtils.setString(app, AdDebugManager.TEST_AD_CONFIG_PATH_KEY, "test/missing.json");
        // fail() throws AssertionError, which is not an Exception, so the catch cannot swallow a
        // run that unexpectedly succeeds. Inside the catch, the id stays "all" from the previous
        // run, which shows the refused config was not stored.
        try {
            chooseConfigId("us");
            fail();
        } catch (Exception expected) {
            assertEquals("all", ConfigUtils.getConfigId(app));
        }
    }

    private String read(String asset) throws IOException {
        return FileUtils.readAssetFileContent(app, asset);
    }

    private static void write(File file, String text) throws IOException {
        // FileWriter(File) truncates the file, so each write replaces the earlier content instead
        // of appending to it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
