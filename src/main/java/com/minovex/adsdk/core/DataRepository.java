package com.minovex.adsdk.core;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.utils.DateUtils;

/**
 * What the SDK knows of this install and its ad config.
 */
public class DataRepository {
    private static final String FIRST_OPEN_TIME_KEY = "adsdk_first_open_time";

    private static final DataRepository sInstance = new DataRepository();

    public static DataRepository get() {
        return sInstance;
    }

    /**
     * When the SDK first asked on this install, in ms; stored then, so it stays the same.
     */
    public long getFirstOpenTime() {
        Application application = AppStatus.getInstance().getApplication();
        long now = System.currentTimeMillis();
        if (application == null) {
            return now;
        }
        String stored = SharedPreferencesUtils.getString(application, FIRST_OPEN_TIME_KEY, "");
        if (TextUtils.isEmpty(stored)) {
            SharedPreferencesUtils.setString(application, FIRST_OPEN_TIME_KEY, String.valueOf(now));
            return now;
        }
        return Long.parseLong(stored);
    }

    /**
     * Days since the first open: 0 on its day.
     */
    public int getLivingDays() {
        return DateUtils.calculateInstallDay(getFirstOpenTime());
    }
}
