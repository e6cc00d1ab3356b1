/*
 * Tests the MinovexNotification alarm scheduler. setAlarm saves an AlarmEntity in DataSource and
 * schedules an alarm whose intent targets the game's receiver. Firing that intent through
 * GameReceiver posts the notification and, for loop type 1, schedules the next day until the
 * deadline. A tap opens the game activity, which records the launch. cancelAlarm removes the
 * entity, the alarm and the notification. resetAllAlarm reworks stored entities and reports lost
 * ones through the analyze listener. The scheduler is a shared singleton, so each test's @Before
 * initialises it again with this test's receiver, activity and listener.
 */
package com.minovex.unity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MinovexNotificationTest {
    /**
     * Both values are milliseconds: MIN = 60,000 and DAY = 86,400,000.
     */
    private static final long MIN = 60_000L, DAY = 24 * 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private final MinovexNotification notification = MinovexNotification.INSTANCE;
    private final List<String> events = new ArrayList<>();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /** The game's receiver of the alarm intent. */
    public static class GameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MinovexNotification.INSTANCE.onReceiveAlarm(context, intent);
        }
    }

    @Before
    public void init() {
        // The listener records the type, push_id and delay of each event. A missing value prints
        // as "null".
        notification.init(app, false, GameReceiver.class, Activity.class, new IAnalyzeListener() {
            @Override
            public void sendEvent(Context context, AnalyzeType type, Bundle bundle) {
                events.add(type + " " + bundle.getString("push_id") + " " + bundle.getString("delay"));
            }
        });
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void fireNextAlarm() {
        // getNextScheduledAlarm removes the alarm from the shadow's list, whereas
        // peekNextScheduledAlarm leaves it in place. The saved intent goes straight to the
        // receiver, so no real time has to pass.
        new GameReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
    }

    private Map<Integer, Long> scheduled() {
        Map<Integer, Long> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are keyed by their "id" extra, or -1 if it is absent; the value is the
            // alarm's trigger time.
            map.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1), alarm.triggerAtTime);
        }
        return map;
    }

    private static AlarmEntity entity(int id, long time, int loopType, long deadline) {
        // Builds an entity with title "T" + id, content "C" + id and key "key" + id, plus the
        // given time, loop type and deadline.
        return new AlarmEntity(id, "T" + id, "C" + id, time, "key" + id, loopType, deadline, 0, 0);
    }

    @Test
    public void setAlarmStoresTheEntityAndSchedulesIt() {
        long time = System.currentTimeMillis() + 10 * MIN;
        MinovexNotification.setAlarm(app, 31, time, "Title", "Content", "key", 0, -1);
        assertEquals("Title", DataSource.INSTANCE.getEntity(app, 31).getTitle());
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GameReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(Map.of(31, time), scheduled());
    }

    @Test
    public void firingPostsTheNotificationAndSetsALoopAgainWhileItsDeadlineAllows() {
        long time = System.currentTimeMillis() - MIN;
        // The deadline is time + 1.5 days. The first firing schedules time + DAY, which is within
        // it. The next step, time + 2 * DAY, would pass it, so the second firing removes the
        // entity and schedules nothing.
        MinovexNotification.setAlarm(app, 40, time, "Daily", "Come back", "k", 1, time + DAY + DAY / 2);
        fireNextAlarm();
        Notification posted = notifications.getNotification(40);
        assertEquals("Daily", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Map.of(40, time + DAY), scheduled());

        fireNextAlarm();
        assertNull(DataSource.INSTANCE.getEntity(app, 40));
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void tappingTheNotificationOpensTheGameWhichReportsIt() throws Exception {
        MinovexNotification.setAlarm(app, 123, System.currentTimeMillis(), "T", "C", "txt", 0, -1);
        fireNextAlarm();
        notifications.getNotification(123).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());

        // Creating the activity from the tapped notification's intent is what lets
        // MinovexNotification record the launch source, the id and the text key.
        Robolectric.buildActivity(Activity.class, started).create();
        assertTrue(MinovexNotification.getFromNotification());
        assertEquals("12", MinovexNotification.getNotificationId());
        assertEquals("txt", MinovexNotification.getNotificationTxtKey());
        MinovexNotification.resetLaunchFromNotification();
        assertFalse(MinovexNotification.getFromNotification());
    }

    @Test
    public void cancelAlarmRemovesEntityAlarmAndNotification() {
        // The loop alarm is fired first, so that cancelling also has a posted notification to
        // remove.
        MinovexNotification.setAlarm(app, 50, System.currentTimeMillis() - MIN, "T", "C", "k", 1, -1);
        fireNextAlarm();
        MinovexNotification.cancelAlarm(app, 50);
        assertNull(DataSource.INSTANCE.getEntity(app, 50));
        assertTrue(scheduled().isEmpty());
        assertNull(notifications.getNotification(50));
    }

    @Test
    public void resetAllAlarmMovesOverdueAlarmsReportsLostOnesAndDropsDeadOnes() {
        long now = System.currentTimeMillis();
        // Alarm 10 is overdue by 10 minutes and keeps its time. Alarms 20 and 30 are overdue by
        // 120 minutes and are reported as lost with delay 120: the one-shot 20 is deleted, and the
        // daily 30 is moved one day ahead. After the reset, alarm 40 is not among the scheduled
        // alarms.
        DataSource.INSTANCE.saveAlarm(app, entity(10, now - 10 * MIN, 0, -1));
        DataSource.INSTANCE.saveAlarm(app, entity(20, now - 120 * MIN, 0, -1));
        DataSource.INSTANCE.saveAlarm(app, entity(30, now - 120 * MIN, 1, -1));
        DataSource.INSTANCE.saveAlarm(app, entity(40, now + MIN, 0, -1));
        notification.resetAllAlarm(app);
        assertEquals(List.of("Lose 2 120", "Lose 3 120", "Set void null"), events);
        assertEquals(Map.of(10, now - 10 * MIN, 30, now - 120 * MIN + DAY), scheduled());
        assertNull(DataSource.INSTANCE.getEntity(app, 20));
        assertEquals(now - 120 * MIN + DAY, DataSource.INSTANCE.getEntity(app, 30).getTime());
    }

    @Test
    public void pauseAndResumeSetIsGaming() {
        // pause sets isGaming to true, and resume sets it back to false.
        MinovexNotification.pause(app);
        assertTrue(notification.isGaming());
        MinovexNotification.resume(app);
        assertFalse(notification.isGaming());
    }

    @Test
    public void delayMovesALoopPastTheGivenTimeUntilItsDeadline() {
        // The expected values imply that delay moves a loop to its first daily step strictly after
        // the given time. From 0, delay(DAY) gives 2 * DAY. delay(2 * DAY + 1) gives 3 * DAY,
        // which equals the deadline and is not dead. delay(3 * DAY) would give 4 * DAY, which
        // passes the deadline and is dead.
        AlarmEntity daily = entity(1, 0, 1, 3 * DAY);
        daily.delay(DAY);
        assertEquals(2 * DAY, daily.getTime());
        daily.delay(2 * DAY + 1);
        assertFalse(daily.isDead());
        daily.delay(3 * DAY);
        assertTrue(daily.isDead());

        // A one-shot entity with deadline -1 is live until it is delayed, and dead afterwards.
        AlarmEntity once = entity(2, 0, 0, -1);
        assertFalse(once.isDead());
        once.delay(DAY);
        assertTrue(once.isDead());
    }
}
