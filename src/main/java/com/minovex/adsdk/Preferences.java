/*
 * Static helpers that read, write and remove single values in the app's default SharedPreferences,
 * fetching the preferences from the given context on each call. Writes go through a fresh editor
 * and apply(), which updates memory at once and writes to disk in the background.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * simple encapsulation of the SharedPreferences
 */
public class Preferences {

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static Object get(Context context, String key) {
        // Returns null when the key is absent; the value has whatever type was last stored under
        // that key.
        return getSharedPreferences(context).getAll().get(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return getSharedPreferences(context).getAll();
    }

    public static Set<String> getAllKeys(Context context) {
        // A copy of the key set, so callers may change it without touching the stored preferences.
        return new HashSet<>(getAll(context).keySet());
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Uses the app's default preferences file, not the "minovex_adconfig" file used by
        // SharedPreferencesUtils, so keys here and there never meet.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not present leaves the preferences unchanged.
        getEditor(context).remove(key).apply();
    }

    public static void setInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }
}
