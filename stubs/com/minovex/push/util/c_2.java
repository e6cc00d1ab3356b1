// Stand-in for the maker's push library (com.minovex.push.util.c_2, its log helper): called member only.
package com.minovex.push.util;

import android.util.Log;

public class c_2 {

    public static void a(String msg) {
        Log.i("MinovexPush", msg);
    }
}
