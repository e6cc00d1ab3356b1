/*
 * Reads and writes strings in one private preferences file. Writes go through apply, so they are
 * saved asynchronously.
 */
package com.minovex.unity.notification

import android.content.Context
import android.content.SharedPreferences

object SpUtils {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("game_notification", Context.MODE_PRIVATE)

    /**
     * Returns def when the key is missing and when the stored value is null.
     */
    fun getString(context: Context, key: String, def: String): String =
        prefs(context).getString(key, def) ?: def

    fun putString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }
}
