/*
 * Tests the UAC local config processor. The config it returns is parsed into an AdUac and handed
 * to LTVManager, whose tasks report through the Stats event listener. The tests also check that a
 * cached UAC file is used only while it passes the check; otherwise it is deleted and the bundled
 * version "7" is used. setUp clears the "minovex_adconfig" preferences, so each test starts with
 * no stored UAC version.
 */
package com.minovex.adsdk.core.config.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.ltv.LTVWorker;
import com.minovex.adsdk.utils.ConfigUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UacLocalConfigProcessorTest {
    private Application app;
    private InitParameter parameter;

    @Before
    public void setUp() {
        AppStatus.getInstance().init(RuntimeEnvironment.getApplication());
        app = AppStatus.getInstance().getApplication();
        SharedPreferencesUtils.getPreferences(app, "minovex_adconfig").edit().clear().commit();
        parameter = new InitParameter(app, "prod", "http://localhost/");
    }

    @Test
    public void theUacConfigGivesItsLtvTasksToTheReports() throws Exception {
        List<String> events = new ArrayList<>();
        // A parameter that is absent is concatenated as "null". For example, "0.6null" means the
        // event carried ltv but not repeat_ltv.
        Stats.setEventListener((name, params) -> events.add(name + " " + params.get("ltv")
                + params.get("repeat_ltv")));
        AdUac adUac = AdUac.fromString(new UacLocalConfigProcessor(parameter).getLocalConfig());
        assertEquals("7", ConfigUtils.getUacVersionId(app));

        LTVManager.get().initTasks(adUac);
        // The expected events imply 1000 units per 1.0 of LTV. Adding 600 gives 0.6, which passes
        // the day-0 threshold. Adding 500 brings the total to 1100 (1.1), which crosses one repeat
        // step of 1.0.
        LTVManager.get().increaseLTV(600);
        LTVManager.get().increaseLTV(500);
        // The events list is read only after the LTV worker has reached the marker queued behind
        // these increases.
        awaitLtvWork();
        // The day-0 task reports once at 0.5; the repeat task at each gain of 1.0.
        assertEquals(List.of("uac_day_report 0.6null", "uac_repeat_report null1.0"), events);
    }

    @Test
    public void aCachedUacFileIsUsedOnlyWhileItPassesTheCheck() throws Exception {
        File cached = new File(parameter.getLocalUacFilePath());
        // A repeat step of 2 passes the check, so version "8" is stored and the file is kept.
        write(cached, "{\"uacVersionId\":\"8\",\"uacLtvDays\":{},\"uacLtvRepeat\":[2]}");
        new UacLocalConfigProcessor(parameter).getLocalConfig();
        assertEquals("8", ConfigUtils.getUacVersionId(app));
        assertTrue(cached.exists());

        // A repeat step of 0 is refused, as CheckAdConfigTest also shows. The processor therefore
        // deletes the file and stores the bundled version "7" instead.
        write(cached, "{\"uacVersionId\":\"9\",\"uacLtvDays\":{},\"uacLtvRepeat\":[0]}");
        new UacLocalConfigProcessor(parameter).getLocalConfig();
        assertEquals("7", ConfigUtils.getUacVersionId(app));
        assertFalse(cached.exists());
    }

    /**
     * Queues a countdown on LTVWorker and waits up to 5 seconds for it. If await returns false on
     * timeout, the assertion fails the test.
     */
    private static void awaitLtvWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LTVWorker.run(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
