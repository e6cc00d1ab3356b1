/*
 * Runs AdConfigManager against a local ConfigServer that answers with the file p/ad.json, which
 * each step rewrites through serve. The first test walks one sequence of answers. For each it
 * checks what is returned, which config id is stored and what lands in the cached config file. The
 * second test checks that an update failing during init reaches the stats listener as
 * ad_config_update_error. Both tests share the server and its folder for the whole class.
 */
package com.minovex.adsdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.AdSdk;
import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.bridge.AdUserTagManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.remote.RemoteConfigError;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.FileUtils;
import com.minovex.configserver.ConfigServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteAdConfigTest {
    private static File sRoot;
    private static ConfigServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sRoot = Files.createTempDirectory("config").toFile();
        // "p" is the productionId both tests pass, so p/ad.json is the answer they get.
        new File(sRoot, "p").mkdir();
        sServer = new ConfigServer(sRoot, 0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void aChangedConfigIsStoredAnUnchangedOneIsNoFailureAndFailuresHaveTheirCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdUserTagManager.get().init();
        // Loading the local config stores its id, example_global_1.
        AdConfigManager.get().getLocalAdConfig(new InitParameter(app, "p", sServer.getBaseUrl()));
        assertEquals("example_global_1", ConfigUtils.getConfigId(app));
        // This asset config, wrapped under "data", is the first remote answer.
        String us = FileUtils.readAssetFileContent(app, "test/ad_config_us.json");

        serve("{\"data\":" + us + "}");
        assertEquals("us", new org.json.JSONObject(((AdConfigResult) request()).getConfig()).getString("configId"));
        // A changed answer updates the stored id and the cached file.
        assertEquals("us", ConfigUtils.getConfigId(app));
        File cached = new File(MediationConfigRepository.get().getAdConfigFilePath(app));
        assertEquals("us", new org.json.JSONObject(FileUtils.readLocalFileContent(cached)).getString("configId"));

        // Serving the same answer again fails with the not-updated flag set rather than with an
        // error code.
        assertTrue(((RemoteConfigError) request()).isConfigNotUpdate());

        // Renaming the id and swapping the platform name gives a config the checks refuse. It
        // fails with code "1", and the stored id stays "us".
        serve("{\"data\":" + us.replace("\"us\"", "\"us2\"").replace("applovinmax", "admob") + "}");
        RemoteConfigError refused = (RemoteConfigError) request();
        assertFalse(refused.isConfigNotUpdate());
        assertEquals("1", refused.getErrorCode());
        assertEquals("us", ConfigUtils.getConfigId(app));

        // Truncated JSON also fails with code "1".
        serve("{\"data\":");
        assertEquals("1", ((RemoteConfigError) request()).getErrorCode());

        new File(sRoot, "p/ad.json").delete();
        // With no file to serve, the request fails with code "0".
        assertEquals("0", ((RemoteConfigError) request()).getErrorCode());

        // A config that can't be written leaves its id unstored, so the next answer writes it.
        cached.delete();
        // The file is deleted first so that a folder can take its path.
        cached.mkdir();
        serve("{\"data\":" + us.replace("\"us\"", "\"us3\"") + "}");
        request();
        assertEquals("us", ConfigUtils.getConfigId(app));
        // Deleting the now-empty folder frees the path, so the same answer is written this time.
        cached.delete();
        request();
        assertEquals("us3", new org.json.JSONObject(FileUtils.readLocalFileContent(cached)).getString("configId"));
    }

    @Test
    public void aFailingUpdateReachesTheStats() throws Exception {
        // Served before init, so the update made at startup gets this unparseable answer.
        serve("not json");
        BlockingQueue<Bundle> errors = new LinkedBlockingQueue<>();
        AdSdk.init(RuntimeEnvironment.getApplication(), "{\"productionId\":\"p\",\"baseUrl\":\"" + sServer.getBaseUrl() + "\"}",
                true, true, null, (name, params) -> {
                    if (name.equals("ad_config_update_error")) {
                        errors.add(params);
                    }
                }, false, "");
        // Init finishes only once an activity is up, and the error may come later, so the queue is
        // polled for up to 10 seconds.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle error = errors.poll(10, TimeUnit.SECONDS);
        assertEquals("1", error.getString("error_code"));
    }

    /**
     * Overwrites the single answer the server gives for product p.
     */
    private static void serve(String answer) throws Exception {
        Files.write(new File(sRoot, "p/ad.json").toPath(), answer.getBytes());
    }

    /** The result of one remote request: its AdConfigResult, or the Throwable of onFail. */
    private static Object request() throws InterruptedException {
        // Either callback adds its result to the queue. poll returns null if neither callback
        // comes within 10 seconds.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        AdConfigManager.get().getRemoteAdConfig(new AdConfigManager.AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult config) {
                result.add(config);
            }

            @Override
            public void onFail(Throwable e) {
                result.add(e);
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }
}
