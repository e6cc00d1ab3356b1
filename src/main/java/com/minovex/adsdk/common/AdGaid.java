/*
 * Reads the advertising id from Settings.Secure, checking the limit-ad-tracking flag before the
 * id.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device's advertising id, as the system settings hold it; "" when the device has none or
 * the user limited ad tracking.
 */
public class AdGaid {
    private static final AdGaid sInstance = new AdGaid();

    public static AdGaid getInstance() {
        return sInstance;
    }

    public String getGaid(Context context) {
        // A missing flag counts as 0, meaning not limited; any nonzero value returns "" before the
        // id is read.
        if (Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        // A null id is returned as "", so this method's result is never null.
        return TextUtils.isEmpty(id) ? "" : id;
    }
}
