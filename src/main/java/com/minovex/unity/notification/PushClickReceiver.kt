/*
 * Handles a notification click in two steps: it reports the start source through an analytics
 * class found by reflection, then launches MinovexNotification.activityCls with the click's
 * extras. A failed report is only logged and never blocks the launch.
 */
package com.minovex.unity.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.reflect.Method

class PushClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AlarmLog.i("Notification-Push", "PushClickReceiver onReceive")
        // Marks the app start as coming from a push click, via the analytics SDK looked up at runtime
        try {
            val sdkClass = Class.forName("com.drarania.unity.analytics.GameAnalytics")
            val sdkMethod: Method = sdkClass.getMethod("setAppStartSource", Int::class.java)
            // The null target means setAppStartSource must be static; a missing class or method
            // falls into the catch.
            sdkMethod.invoke(null, 2)
            AlarmLog.i("Notification-Push", "PushClickReceiver setAppStartSource success")
        } catch (e: Exception) {
            e.printStackTrace()
            AlarmLog.i("Notification-Push", "PushClickReceiver setAppStartSource fail: ${e.message}")
        }
        val newIntent = Intent(
            context, MinovexNotification.activityCls
        )
        // Extras are copied only when present, so a bare click still opens the activity.
        val bundle = intent.extras
        if (bundle != null) {
            newIntent.putExtras(bundle)
        }
        // NEW_TASK is needed because a receiver's context is not an activity.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        context.applicationContext.startActivity(newIntent)
        AlarmLog.i("Notification-Push", "PushClickReceiver start Activity：" + intent.component)
    }
}
