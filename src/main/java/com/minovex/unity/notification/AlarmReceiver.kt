/*
 * Handles a fired alarm. It looks up the stored entity by the intent's id, posts that entity's
 * notification, then advances the entity and either deletes it or schedules it again through
 * MinovexNotification. Every notification goes to one high-importance channel.
 */
package com.minovex.unity.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Shows the notification of the alarm that fired, then sets a repeating alarm again for its next
 * time or forgets it once it is done.
 */
object AlarmReceiver {
    private const val CHANNEL_ID = "game_notification"

    fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        // A missing extra gives -1, which is looked up like any other id. An id with no stored
        // entity stops here, and no notification is shown.
        val id = intent?.getIntExtra("id", -1) ?: return
        val entity = DataSource.getEntity(context, id) ?: return
        AlarmLog.i("Notification-Alarm", "onReceive $id ${entity.txtKey}")
        notify(context, entity)
        // Advancing from the later of the alarm's own time and now skips every slot missed while
        // the device slept, so a late daily alarm fires once, not once for each missed day. A
        // one-shot alarm is marked missed here and then deleted.
        entity.delay(maxOf(entity.time, System.currentTimeMillis()))
        if (entity.isDead()) {
            DataSource.deleteEntity(context, id)
        } else {
            MinovexNotification.setAlarm(context, entity)
        }
    }

    private fun notify(context: Context, entity: AlarmEntity) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists only updates its name, so this can run for
            // every notification.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_HIGH)
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        // The click goes to PushClickReceiver, which opens the game with these extras.
        val click = Intent(context, PushClickReceiver::class.java)
            .putExtra("isFromNotification", true)
            .putExtra("serialNumber", entity.id)
            .putExtra("txtKey", entity.txtKey)
        builder.setContentTitle(entity.title)
            .setContentText(entity.content)
            .setSmallIcon(context.applicationInfo.icon)
            .setAutoCancel(true)
            .setContentIntent(
                AlarmUtils.getImmutableBroadcastIntent(context, entity.id, click, PendingIntent.FLAG_UPDATE_CURRENT)
            )
        // The entity id is also the notification id, so each firing of a repeating alarm replaces
        // its earlier notification still on screen instead of stacking.
        manager.notify(entity.id, builder.build())
    }
}
