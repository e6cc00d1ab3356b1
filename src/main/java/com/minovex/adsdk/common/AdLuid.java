/*
 * Holds one user identifier string, kept in memory and in the minovex_adconfig preferences file
 * under LUID_KEY, with a lazily created singleton as the access point.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * use to identify a user
 */
public class AdLuid {
    static final String TAG = "ADSDK_AdLuid";
    static final String LUID_KEY = "adsdk_luid";

    private static AdLuid instance;

    public static AdLuid getInstance() {
        if (instance == null) {
            synchronized (AdLuid.class) {
                if (instance == null) {
                    instance = new AdLuid();
                }
            }
        }
        return instance;
    }

    /**
     * Empty until setLuid runs in this process; getLuid does not copy the stored value into this
     * field, so each such call reads preferences again.
     */
    private volatile String luid = "";

    public String getLuid(Context context) {
        if (!TextUtils.isEmpty(luid)) {
            return luid;
        }

        // fall back to the value stored in sharedpreference
        if (context == null) {
            return "";
        }

        LogUtil.i(TAG, "getLuid() from sp");
        return SharedPreferencesUtils.getString(context, LUID_KEY, "");
    }

    public void setLuid(Context context, String newLuid) {
        // Empty or null values are ignored, so setLuid cannot clear an identifier that is already
        // set.
        if (TextUtils.isEmpty(newLuid)) {
            return;
        }
        LogUtil.i(TAG, "setLuid() luid = " + newLuid);
        this.luid = newLuid;
        SharedPreferencesUtils.setString(context, LUID_KEY, luid);
    }
}
