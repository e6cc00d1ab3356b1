// Stand-in for the maker's A/B center analytics library (com.drarania.abcenter): keeps the event
// properties that its events would carry.
package com.drarania.abcenter.util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbCenterAnalyzeUtil {
    private static final Map<String, String> sEventProperties = new ConcurrentHashMap<>();

    public static void setEventProperty(String key, String value) {
        sEventProperties.put(key, value);
        Log.i("AbCenterAnalyzeUtil", "event properties: " + sEventProperties);
    }
}
