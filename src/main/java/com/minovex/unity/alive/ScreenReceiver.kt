/*
 * Receives broadcasts and does nothing with them, since onReceive is empty.
 */
package com.minovex.unity.alive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
