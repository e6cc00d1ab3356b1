/*
 * Receives analytics events; sendEvent has an empty default body.
 */
package com.minovex.unity.notification

import android.content.Context
import android.os.Bundle

interface IAnalyzeListener {
    fun sendEvent(context: Context, type: AnalyzeType, bundle: Bundle){}
}
