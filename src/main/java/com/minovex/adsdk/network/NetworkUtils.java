/*
 * Gathers app and device details as strings for network requests. The version methods share one
 * PackageInfo, loaded lazily by initPackageInfo, so each calls it before reading the cache.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 网络请求的工具方法集合
 */
public class NetworkUtils {

    /**
     * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static PackageInfo sPackageInfo;

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionCode(Context context) {
        initPackageInfo(context);
        if (sPackageInfo == null) {
            return "";
        }
        // From Android P the long code is read, which includes the major version in its upper
        // bits; appending "" turns it into text, e.g. 42 becomes "42".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return sPackageInfo.getLongVersionCode() + "";
        }
        return sPackageInfo.versionCode + "";
    }

    public static String getAppVersionName(Context context) {
        initPackageInfo(context);
        if (sPackageInfo == null) {
            return "";
        }
        return sPackageInfo.versionName;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Falls back to the default locale's country when telephony is absent, the SIM code is empty,
     * or anything is thrown.
     */
    public static String getSimCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String country = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return Locale.getDefault().getCountry();
    }

    private static void initPackageInfo(Context context) {
        if (sPackageInfo == null) {
            try {
                sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                sPackageInfo = null;
            }
        }
    }

}
