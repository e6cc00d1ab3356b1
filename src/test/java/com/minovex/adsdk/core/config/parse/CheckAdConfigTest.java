/*
 * Tests CheckAdConfig by starting from a config that passes and breaking one rule per case, for
 * both the ad config and the UAC config. assertRefused passes when either JSON parsing or the
 * check throws.
 */
package com.minovex.adsdk.core.config.parse;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minovex.adsdk.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckAdConfigTest {

    private static void assertRefused(String json, boolean uac) {
        try {
            if (uac) {
                CheckAdConfig.checkUac(new JSONObject(json));
            } else {
                CheckAdConfig.checkConfig(new JSONObject(json));
            }
        } catch (Exception expected) {
            return;
        }
        // Reached only when nothing threw. If a replace pattern no longer matched, the string
        // would stay valid and fail here, so this also catches a pattern that has gone stale.
        fail("accepted " + json);
    }

    @Test
    public void refusesAConfigOutsideTheRules() throws Exception {
        String valid = FileUtils.readAssetFileContent(RuntimeEnvironment.getApplication(), "test/ad_config_us.json");
        CheckAdConfig.checkConfig(new JSONObject(valid));
        // The cases, in order: a request network other than applovinmax, an empty configId, a zero
        // price, a zero priority, a missing groupName, an empty appId and an empty networkConfig
        // list.
        assertRefused(valid.replace("\"requestNetwork\":\"applovinmax\",\"adType\"", "\"requestNetwork\":\"admob\",\"adType\""), false);
        assertRefused(valid.replace("\"configId\":\"us\"", "\"configId\":\"\""), false);
        assertRefused(valid.replace("\"price\":1.5", "\"price\":0"), false);
        assertRefused(valid.replace("\"priority\":1", "\"priority\":0"), false);
        assertRefused(valid.replace("\"groupName\":\"g\",", ""), false);
        assertRefused(valid.replace("\"appId\":\"key\"", "\"appId\":\"\""), false);
        assertRefused(valid.replace("\"networkConfig\":[{\"requestNetwork\":\"applovinmax\",\"appId\":\"key\"}]", "\"networkConfig\":[]"), false);
        // The parser alone reads a config without networkConfig as one with no networks.
        assertTrue(AdConfig.fromString(valid.replace(",\"networkConfig\":[{\"requestNetwork\":\"applovinmax\",\"appId\":\"key\"}]", ""))
                .mPlatformConfigs.isEmpty());
    }

    @Test
    public void refusesAUacConfigOutsideTheRules() throws Exception {
        // Starts from version "7", one day key "1" with threshold 0.5, and repeat step 1.0. The
        // refused cases are an empty version, a non-numeric day key, a zero threshold, a negative
        // repeat step and a missing repeat list.
        String valid = "{\"uacVersionId\":\"7\",\"uacLtvDays\":{\"a\":{\"1\":0.5}},\"uacLtvRepeat\":[1.0]}";
        CheckAdConfig.checkUac(new JSONObject(valid));
        assertRefused(valid.replace("\"7\"", "\"\""), true);
        assertRefused(valid.replace("\"1\":0.5", "\"first\":0.5"), true);
        assertRefused(valid.replace("0.5", "0"), true);
        assertRefused(valid.replace("1.0", "-1"), true);
        assertRefused(valid.replace(",\"uacLtvRepeat\":[1.0]", ""), true);
    }
}
