/*
 * Tests the push broadcast receivers. The online click receiver reads the NotificationBean extra,
 * logs a click under the tag MinovexPush, opens the launcher activity with the bean's extras and
 * sets GameAnalytics.appStartSource to 2. The local click receiver logs the event and content ids
 * and starts the click handler with the content id. The delete receiver logs the dismissal and
 * starts nothing. Before each test, a launcher activity is registered for the receivers to
 * resolve, and appStartSource is reset to 0.
 */
package com.minovex.push.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.drarania.unity.analytics.GameAnalytics;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.local.notification.PushClickReceive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addLaunchActivity() {
        // Robolectric's package manager has no launcher activity by default. This one is
        // registered together with a MAIN/LAUNCHER filter so that a launch intent can resolve.
        ComponentName launcher = new ComponentName(app, "com.example.game.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        GameAnalytics.appStartSource = 0;
    }

    /**
     * setClass aims the broadcast at one receiver explicitly. Idling the main looper delivers the
     * queued broadcast. The result is the activity intent the receiver started, or null if it
     * started none.
     */
    private Intent receive(Class<?> receiver, Intent intent) {
        app.sendBroadcast(intent.setClass(app, receiver));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean logged(String text) {
        // ShadowLog keeps the android.util.Log calls, so the receivers' records can be matched by
        // tag and substring.
        return ShadowLog.getLogsForTag("MinovexPush").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void onlinePushClickRecordsAndOpensTheAppWithTheExtras() {
        Bundle extras = new Bundle();
        extras.putString("level", "5");
        Intent started = receive(MinovexPushClickReceive.class,
                new Intent().putExtra("minovex_push_data_msg", new NotificationBean("p1", "online", extras)));
        assertTrue(logged("event_id:p1 source:normal type:online"));
        assertEquals("com.example.game.MainActivity", started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("level"));
        assertEquals(2, GameAnalytics.appStartSource);
    }

    @Test
    public void onlinePushClickWithoutTheParcelStillOpensTheApp() {
        // Without the parcel, the event id is logged as "void" and the app still opens, with no
        // extras on the intent.
        Intent started = receive(MinovexPushClickReceive.class, new Intent());
        assertTrue(logged("event_id:void source:normal type:online"));
        assertNull(started.getExtras());
        assertEquals(2, GameAnalytics.appStartSource);
    }

    @Test
    public void localPushClickRecordsAndGoesToTheClickHandler() {
        Intent started = receive(PushClickReceive.class, new Intent()
                .putExtra("local_push_event_id", "e7").putExtra("local_push_content_id", "c3"));
        assertTrue(logged("event_id:e7 source:normal type:local content_id:c3"));
        assertTrue(logged("local push click event_id:e7 content_id:c3"));
        // The content id carried on the started intent shows that the click handler received it.
        assertEquals("c3", started.getStringExtra("local_push_content_id"));
    }

    @Test
    public void dismissalIsLoggedWithItsId() {
        assertNull(receive(MinovexPushDeleteReceive.class,
                new Intent().putExtra("minovex_push_data_msg", new NotificationBean("p9", "online", null))));
        assertTrue(logged("notification delete hmsId:p9"));
        // No click record appears for a dismissal.
        assertFalse(logged("push click"));
    }
}
