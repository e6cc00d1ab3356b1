/*
 * Resolves the ad SDK's debug flags by letting values stored in preferences override the defaults
 * passed in by code. Each isX method first records its default in a volatile static field that the
 * debug screen shows. It then returns true for a stored "1", false for any other non-empty value,
 * and the default when nothing is stored or the context is null. init checks its arguments and
 * pushes the resolved log and test-mode flags into BaseMinovexAd.
 */
package com.minovex.adsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedPreferencesUtils;

/**
 * 广告调试工具类
 */
public class AdDebugUtil {
    /*
    Debug模式
     */
    public static final String TEST_DEBUG_KEY = "test_debug_key";
    /**
     * Each InCode field holds the default from the most recent matching isX call in this process.
     */
    public static volatile boolean isDebugInCode;
    /*
    Release模式打印日志
     */
    public static final String TEST_SHOW_LOG_KEY = "test_show_log_key";
    public static volatile boolean isShowLogInCode;
    /*
    广告构造时传的isTestMode
     */
    public static final String TEST_AD_TEST_MODE_KEY = "test_ad_test_mode_key";
    public static volatile boolean isTestModeInCode;
    /**
     * 将日志存储到本地
     */
    public static final String TEST_AD_LOG_TO_TXT_KEY = "test_ad_log_to_txt_key";

    public static volatile boolean isDevMode = false;

    /**
     * 初始化日志及测试模式，可在本地覆盖 release 及 online 设定
     *
     * @param app          application
     * @param keysConfig   key json
     */
    public static void init(Application app, String keysConfig, boolean isRelease, boolean isOnline, IInitListener initListener, IEventListener eventListener, boolean isUseDefaultKey, String extensionMap) {
        // Both checks throw before any flag is resolved or recorded.
        if (app == null) {
            throw new RuntimeException("application cannot be null");
        }
        if (TextUtils.isEmpty(keysConfig)) {
            throw new RuntimeException("config cannot be empty");
        }
        // isRelease is used as the log default and isOnline as the test-mode default. A stored
        // value under TEST_SHOW_LOG_KEY or TEST_AD_TEST_MODE_KEY replaces them.
        BaseMinovexAd.setIsShowLog(isShowLog(app, isRelease));
        BaseMinovexAd.setIsTestMode(isTestMode(app, isOnline));
    }

    public static boolean isDebug(@Nullable Context context, boolean isDebugDefault) {
        // The default is recorded before the null and preference checks, so it is kept even when a
        // stored value wins.
        isDebugInCode = isDebugDefault;
        if (context == null) {
            return isDebugDefault;
        }
        String isDebugStr = SharedPreferencesUtils.getString(context, TEST_DEBUG_KEY, "");
        if (TextUtils.isEmpty(isDebugStr)) {
            return isDebugDefault;
        }
        // Any non-empty value other than "1", such as "0", gives false whatever the default is.
        return TextUtils.equals("1", isDebugStr);
    }

    public static boolean isLogToTxt(@Nullable Context context) {
        // Unlike the other flags, any non-empty value counts as on, and no in-code default is
        // recorded.
        String isLogStr = SharedPreferencesUtils.getString(context, TEST_AD_LOG_TO_TXT_KEY, "");
        return !TextUtils.isEmpty(isLogStr);
    }

    public static boolean isShowLog(@Nullable Context context, boolean isShowLogDefault) {
        isShowLogInCode = isShowLogDefault;
        if (context == null) {
            return isShowLogDefault;
        }
        String isShowLog = SharedPreferencesUtils.getString(context, TEST_SHOW_LOG_KEY, "");
        if (TextUtils.isEmpty(isShowLog)) {
            return isShowLogDefault;
        }
        return TextUtils.equals("1", isShowLog);
    }

    public static boolean isTestMode(@Nullable Context context, boolean isTestModeDefault) {
        isTestModeInCode = isTestModeDefault;
        if (context == null) {
            return isTestModeDefault;
        }
        String isOnlineStr = SharedPreferencesUtils.getString(context, TEST_AD_TEST_MODE_KEY, "");
        if (TextUtils.isEmpty(isOnlineStr)) {
            return isTestModeDefault;
        }
        return TextUtils.equals("1", isOnlineStr);
    }

}
