/*
 * Passes each activity's creation and launch intent to MinovexNotification.onActivityCreate and
 * ignores every other lifecycle event. As an object it has a single instance, which takes effect
 * only once it is registered with the Application.
 */
package com.minovex.unity.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Reports each created activity's intent, so a start from a notification is noticed. */
object AlarmActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // This runs for every created activity, recreations after a rotation included, so the same
        // intent may be passed more than once.
        MinovexNotification.onActivityCreate(activity, activity.intent)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
