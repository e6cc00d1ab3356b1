/*
 * Checks the UAC flow from start to end. A remote UAC config is fetched and stored, the revenue of
 * a shown interstitial produces day and repeat reports, and pausing the activity saves the total
 * LTV. It also checks that DailyLTVStrategy reports the tasks of a later day. UAC work runs on a
 * trampoline computation scheduler, and LTVWorker is drained with a marker task before each check.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.TestHost.INTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.DailyLTVStrategy;
import com.minovex.adsdk.ltv.ILTVStrategy;
import com.minovex.adsdk.ltv.LTVWorker;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.configserver.ConfigServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UacLtvTest {

    @Test
    public void theRemoteUacTasksReportTheRevenueOfShownAdsAndAPauseSavesIt() throws Exception {
        File root = Files.createTempDirectory("config").toFile();
        new File(root, "u").mkdir();
        // The answer for product u holds one task, d0, with 0.01 under key "0", and a repeat list
        // of [0.01].
        Files.write(new File(root, "u/uac.json").toPath(), ("{\"data\":{\"uacVersionId\":\"remote_1\","
                + "\"uacLtvDays\":{\"d0\":{\"0\":0.01}},\"uacLtvRepeat\":[0.01]}}").getBytes());
        ConfigServer server = new ConfigServer(root, 0);
        // The UAC request runs where it is made, so its tasks are set before the ad shows.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A UAC config that can't be saved, its path taken by a folder, leaves its version id
        // unstored, so the next answer saves it.
        File inTheWay = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad_uac.json/x");
        inTheWay.mkdirs();
        AdConfigManager.get().initUac(new InitParameter(RuntimeEnvironment.getApplication(), "u", server.getBaseUrl()));
        assertNotEquals("remote_1", ConfigUtils.getUacVersionId(RuntimeEnvironment.getApplication()));
        // The child goes first, since File.delete removes only empty folders.
        inTheWay.delete();
        inTheWay.getParentFile().delete();
        TestHost host = new TestHost();
        // With the path free, this init fetches UAC again and stores remote_1.
        host.init("{\"productionId\":\"u\",\"baseUrl\":\"" + server.getBaseUrl() + "\"}");
        assertEquals("remote_1", ConfigUtils.getUacVersionId(RuntimeEnvironment.getApplication()));
        host.startActivity();
        AdSdk.load(INTER);
        TestHost.idle();
        AdSdk.show(INTER, "level_end", "level_1");
        TestHost.idle();
        awaitLtvWork();
        // The one show earns 0.01, which gives ltv 0.01 for task d0 and repeat_ltv 0.01.
        assertEquals(0.01, host.lastEvents.get("uac_day_report").getDouble("ltv"), 1e-9);
        assertEquals("d0", host.lastEvents.get("uac_day_report").getString("task_name"));
        assertEquals(0.01, host.lastEvents.get("uac_repeat_report").getDouble("repeat_ltv"), 1e-9);

        // The pause saves the running total, which reads back as 0.01.
        host.controller.pause();
        awaitLtvWork();
        assertEquals(0.01, Double.parseDouble(ConfigUtils.getTotalLTV(RuntimeEnvironment.getApplication())), 1e-9);

        // A later day's tasks are reported when it comes, whether the list built before held tasks
        // of its own day or none.
        ILTVStrategy builtWithTasks = new DailyLTVStrategy();
        // This list has a task with 100 under key "0" and 0.5 under key "1". The list built next
        // has only a key "1" entry.
        builtWithTasks.initTask(AdUac.fromString("{\"uacLtvDays\":{\"a\":{\"0\":100,\"1\":0.5}}}"));
        ILTVStrategy builtEmpty = new DailyLTVStrategy();
        builtEmpty.initTask(AdUac.fromString("{\"uacLtvDays\":{\"b\":{\"1\":0.5}}}"));
        // Reports from the earlier steps are counted first, so only the new ones are compared.
        int reports = host.count("uac_day_report");
        // Moving the first open time one day back makes day 1 the current day for checkTask.
        SharedPreferencesUtils.setString(RuntimeEnvironment.getApplication(), "adsdk_first_open_time",
                String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        builtWithTasks.checkTask(1);
        builtEmpty.checkTask(1);
        assertEquals(reports + 2, host.count("uac_day_report"));
        // Restores the default schedulers and stops the server this test started.
        RxJavaPlugins.reset();
        server.stop();
    }

    private static void awaitLtvWork() throws InterruptedException {
        // Queues a count-down on LTVWorker and fails if it has not run within 5 seconds.
        CountDownLatch done = new CountDownLatch(1);
        LTVWorker.run(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
