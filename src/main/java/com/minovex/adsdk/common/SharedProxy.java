/*
 * Wraps one private SharedPreferences file, opened by name through getSharedProxy. Reads go
 * straight to the file, and writes go through a fresh Editor that the caller must apply or commit.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file.
 */
public class SharedProxy {
    private final SharedPreferences mPreferences;

    private SharedProxy(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SharedProxy getSharedProxy(Context context, String name) {
        return new SharedProxy(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
