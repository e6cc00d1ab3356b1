/*
 * Forwards alarm events to one listener that the app registers, logging each event first. Events
 * sent before a listener is set are only logged.
 */
package com.minovex.unity.notification

import android.content.Context
import android.os.Bundle

object AnalyzeUtils {
    private var listener: IAnalyzeListener? = null

    /**
     * A later call replaces the earlier listener.
     */
    fun setListener(listener: IAnalyzeListener) {
        this.listener = listener
    }

    /** Hands the parameters to the app's listener as a Bundle of strings. */
    fun sendEvent(context: Context, type: AnalyzeType, params: HashMap<String, String>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        AlarmLog.i("Notification-Analyze", "$type $params")
        listener?.sendEvent(context, type, bundle)
    }
}
