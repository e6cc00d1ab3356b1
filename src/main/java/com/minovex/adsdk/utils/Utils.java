package com.minovex.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class Utils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return sMainHandler;
    }
}
