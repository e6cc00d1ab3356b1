/*
 * Wraps android.util.Log.i behind the debug flag, so non-debug runs print no notification logs.
 */
package com.minovex.unity.notification

import android.util.Log

/** Logs only when MinovexNotification was initialised with isDebug. */
object AlarmLog {
    fun i(tag: String, msg: String) {
        if (MinovexNotification.isDebug()) {
            Log.i(tag, msg)
        }
    }
}
