/*
 * Typed getters and setters over one private preferences file named "minovex_adconfig", plus a
 * cache keyed by file name so that each preferences file is fetched from a context once and then
 * reused. Each write uses apply() on a new editor.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sharedPreference tools
 */
public class SharedPreferencesUtils {

    /**
     * Maps a preferences file name to the instance first fetched for it; ConcurrentHashMap lets
     * threads read and add entries without extra locking.
     */
    private static final Map<String, SharedPreferences> sSharedPreferencesMap = new ConcurrentHashMap<>();


    public static void setInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void setLong(Context context, String key, int value) {
        // The int argument is widened to long before it is stored, so values written here stay
        // within int range.
        getEditor(context).putLong(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, as it does in getLong.
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }


    public static void setString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }


    public static void setBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every typed helper here reads and writes the "minovex_adconfig" file.
        return getPreferences(context, "minovex_adconfig");
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // Only the context from the first call for a given name is used; later contexts are
        // ignored for that name.
        if (!sSharedPreferencesMap.containsKey(name)) {
            sSharedPreferencesMap.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
        }

        return sSharedPreferencesMap.get(name);
    }

}
