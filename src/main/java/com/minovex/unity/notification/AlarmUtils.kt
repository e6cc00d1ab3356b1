/*
 * Builds broadcast PendingIntents, adding the immutable flag on API 23 and later and passing the
 * caller's flags through unchanged.
 */
package com.minovex.unity.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object AlarmUtils {
    /** A broadcast PendingIntent, immutable where the platform knows the flag (API 23+). */
    fun getImmutableBroadcastIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        // Below API 23 the flag does not exist, so zero is ORed in and the flags stay as given.
        val immutable = if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0
        return PendingIntent.getBroadcast(context, requestCode, intent, flags or immutable)
    }
}
