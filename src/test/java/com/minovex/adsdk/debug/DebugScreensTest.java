/*
 * Robolectric tests for the debug screens. The switches on AdDebugActivity store override keys in
 * the "minovex_adconfig" preferences and update their labels, and the delete button clears them.
 * The log switch shows a button that opens AdLogActivity, which displays the collected log and
 * writes it to a file through RxJava. InnerEventDebugActivity stores a debug time through
 * SharedUtil. setUp and tearDown clear the overrides; setUp also empties the static log buffer and
 * runs io work on the trampoline scheduler.
 */
package com.minovex.adsdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.drarania.unity.analytics.inner.debug.InnerEventDebugActivity;
import com.drarania.unity.analytics.util.SharedUtil;
import com.minovex.adsdk.AdDebugUtil;
import com.minovex.adsdk.R;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.common.util.LogTxtUtil;
import com.minovex.adsdk.common.util.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        clearOverrides();
        // sLog is a private static StringBuilder in LogTxtUtil. It is emptied in place with
        // setLength(0), so each test sees only the lines it logs itself.
        Field log = LogTxtUtil.class.getDeclaredField("sLog");
        log.setAccessible(true);
        ((StringBuilder) log.get(null)).setLength(0);
        // The file write runs at once; its result still waits for the main looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Puts the default schedulers back, so the trampoline does not leak into other test
        // classes.
        RxJavaPlugins.reset();
        clearOverrides();
    }

    // The preferences are cached across tests, so no override may outlive a test.
    private void clearOverrides() {
        SharedPreferencesUtils.getPreferences(app, "minovex_adconfig").edit().clear().commit();
        // An empty string is how the inner-event screen's "not set" state shows up in these tests.
        SharedUtil.putString(app, "key_analyze_debug_time", "");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and clicks
     * reach their handlers.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Missing keys read as "", so an assertion against "" covers both an absent key and a cleared
     * one.
     */
    private String pref(String key) {
        return SharedPreferencesUtils.getString(app, key, "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesStoreOverridesAndLabelsFollow() {
        AdDebugActivity a = open(AdDebugActivity.class);
        // The debug switch stores "1" when on and "0" when off. The log switch, by contrast,
        // clears its key to "" when turned off.
        a.findViewById(R.id.debug_sw).performClick();
        assertEquals("1", pref(AdDebugUtil.TEST_DEBUG_KEY));
        assertEquals("更改后 isDebug：true", text(a, R.id.debug_setting_tv));
        a.findViewById(R.id.debug_sw).performClick();
        assertEquals("0", pref(AdDebugUtil.TEST_DEBUG_KEY));
        assertEquals("更改后 isDebug：false", text(a, R.id.debug_setting_tv));

        a.findViewById(R.id.release_sw).performClick();
        assertEquals("1", pref(AdDebugUtil.TEST_SHOW_LOG_KEY));
        assertEquals("更改后 isRelease：true", text(a, R.id.release_setting_tv));
        a.findViewById(R.id.onlone_sw).performClick();
        assertEquals("1", pref(AdDebugUtil.TEST_AD_TEST_MODE_KEY));
        assertEquals("更改后 isOnline：true", text(a, R.id.online_setting_tv));
    }

    @Test
    public void deleteClearsAllOverrides() {
        // The overrides are set before the screen opens, so the checked switch shows that the
        // screen reads the preferences when it is created.
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_DEBUG_KEY, "1");
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, "1");
        AdDebugActivity a = open(AdDebugActivity.class);
        assertTrue(((Switch) a.findViewById(R.id.debug_sw)).isChecked());

        // Delete empties all four keys, unchecks the switches, puts the label back to its
        // unchanged text and hides the log button again.
        a.findViewById(R.id.delete_btn).performClick();
        for (String key : new String[]{AdDebugUtil.TEST_DEBUG_KEY, AdDebugUtil.TEST_SHOW_LOG_KEY,
                AdDebugUtil.TEST_AD_TEST_MODE_KEY, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY}) {
            assertEquals("", pref(key));
        }
        assertFalse(((Switch) a.findViewById(R.id.debug_sw)).isChecked());
        assertTrue(text(a, R.id.debug_setting_tv).startsWith("当前未更改"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.log_btn).getVisibility());
    }

    @Test
    public void logButtonFollowsLogSwitchAndOpensLogScreen() {
        AdDebugActivity a = open(AdDebugActivity.class);
        View logBtn = a.findViewById(R.id.log_btn);
        assertEquals(View.INVISIBLE, logBtn.getVisibility());
        a.findViewById(R.id.log_sw).performClick();
        assertEquals("1", pref(AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY));
        assertEquals(View.VISIBLE, logBtn.getVisibility());

        logBtn.performClick();
        // Robolectric records the started intent rather than launching it. resolveActivity
        // returning non-null shows that AdLogActivity is declared in the manifest.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AdLogActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));

        a.findViewById(R.id.log_sw).performClick();
        assertEquals("", pref(AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY));
        assertEquals(View.INVISIBLE, logBtn.getVisibility());
    }

    @Test
    public void backClosesEachScreen() {
        // Every screen, including the analytics library's screen, has a back_tv view whose click
        // finishes the activity.
        for (Class<? extends Activity> cls : java.util.Arrays.asList(AdDebugActivity.class,
                AdLogActivity.class, InnerEventDebugActivity.class)) {
            Activity a = open(cls);
            a.findViewById(R.id.back_tv).performClick();
            assertTrue(cls.getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void logScreenShowsTheCollectedLog() {
        // Collection follows the log-to-txt key at the moment of logging. The line logged before
        // the key is set must not appear on the screen.
        AppStatus.getInstance().init(app);
        LogUtil.i("Ad", "not collected");
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, "1");
        LogUtil.i("Ad", "loaded");
        AdLogActivity a = open(AdLogActivity.class);
        assertEquals(LogTxtUtil.getAllLog(), text(a, R.id.log_tv));
        assertTrue(text(a, R.id.log_tv).contains("Ad: loaded"));
        assertFalse(text(a, R.id.log_tv).contains("not collected"));
    }

    /**
     * Ensures the log is non-empty, since a download of an empty log does nothing.
     */
    private AdLogActivity openWithLog() {
        AppStatus.getInstance().init(app);
        SharedPreferencesUtils.setString(app, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, "1");
        LogUtil.i("Ad", "shown");
        return open(AdLogActivity.class);
    }

    @Test
    public void downloadWritesTheLogFileAndShowsItsPath() throws Exception {
        AdLogActivity a = openWithLog();
        a.findViewById(R.id.download_tv).performClick();
        // The write has already run on the trampoline, but its result is posted to the main
        // looper. Idling the looper delivers it, so the label and the file can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(a.getExternalFilesDir(""), "minovex_ad_log.txt");
        assertEquals(LogTxtUtil.getAllLog(), new String(Files.readAllBytes(file.toPath())));
        assertTrue(text(a, R.id.log_file_tv).endsWith(file.getAbsolutePath()));
    }

    @Test
    public void downloadOfAnEmptyLogDoesNothing() {
        AdLogActivity a = open(AdLogActivity.class);
        a.findViewById(R.id.download_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(a.getExternalFilesDir(""), "minovex_ad_log.txt").exists());
        assertEquals("", text(a, R.id.log_file_tv));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void secondTapWhileWritingIsRefused() {
        AdLogActivity a = openWithLog();
        // The second tap comes before the main looper is idled, while the first write's result is
        // still pending. It is refused with a toast, and the first write then completes normally.
        a.findViewById(R.id.download_tv).performClick();
        a.findViewById(R.id.download_tv).performClick();
        assertEquals("下载中，请稍后. . .", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(a, R.id.log_file_tv).startsWith("已下载"));
    }

    @Test
    public void innerEventSwitchStoresDebugTime() {
        InnerEventDebugActivity a = open(InnerEventDebugActivity.class);
        // These ids come from the analytics library's own R class, not from the SDK's.
        Switch sw = a.findViewById(com.drarania.unity.analytics.R.id.time_sw);
        int label = com.drarania.unity.analytics.R.id.time_setting_tv;
        assertFalse(sw.isChecked());
        assertEquals("当前未设置，默认时间为30min", text(a, label));
        sw.performClick();
        // On stores "1" and resets the label to one minute. Off stores "0", and the label shows
        // the 30-minute default again.
        assertEquals("1", SharedUtil.getString(app, "key_analyze_debug_time", ""));
        assertEquals("时间已重置为1min", text(a, label));
        sw.performClick();
        assertEquals("0", SharedUtil.getString(app, "key_analyze_debug_time", ""));
        assertEquals("当前未设置，默认时间为30min", text(a, label));
    }

    @Test
    public void innerEventCrashButtonThrows() {
        InnerEventDebugActivity a = open(InnerEventDebugActivity.class);
        View crash = a.findViewById(com.drarania.unity.analytics.R.id.crash_btn);
        // performClick runs the click handler synchronously, so the ArithmeticException surfaces
        // directly in the test.
        assertThrows(ArithmeticException.class, crash::performClick);
    }
}
