// Stand-in for the maker's analytics library log helper (com.drarania.learningsanalyze.util.LogUtil):
// only the member the project calls, writing to the Android log.
package com.drarania.learningsanalyze.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
