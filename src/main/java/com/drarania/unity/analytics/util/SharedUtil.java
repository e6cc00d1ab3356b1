/*
 * Lazily opens one private SharedPreferences file and reads and writes strings through it.
 * Whichever call comes first supplies the Context used to open the file.
 */
package com.drarania.unity.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    private static SharedPreferences preferences;

    /**
     * Opens the "minovex_analyze" preferences on first use. Later calls reuse them whatever Context
     * is passed.
     */
    public static String getString(Context context, String key, String def) {
        if (preferences == null) {
            init(context);
        }
        return preferences.getString(key, def);
    }

    private static void init(Context context) {
        preferences = context.getSharedPreferences("minovex_analyze", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            init(context);
        }
        // apply writes to disk in the background, but the new value is visible at once through the
        // same preferences object.
        preferences.edit().putString(key, value).apply();
    }
}
