/*
 * Forwards analytics calls to the AppsFlyer SDK and passes install attribution data back to Unity
 * and to GameAnalytics user properties. onInstall must run first: it asks Doctor whether AppsFlyer
 * is usable, keeps the context, registers a conversion listener and starts tracking. If that check
 * fails, mHealth stays false and send, setUserProperty and setUserId return at once. setDevKey and
 * setDebug have to be called before onInstall, because init and setDebugLog read those fields
 * there. User properties are kept in a local map and merged into every tracked event's parameters
 * rather than sent to AppsFlyer on their own.
 */
package com.drarania.unity.analytics.platform;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.drarania.unity.analytics.AnalyticsLogger;
import com.drarania.unity.analytics.Doctor;
import com.drarania.unity.analytics.GameAnalytics;
import com.drarania.unity.analytics.IAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LocalAppsflyerAnalytics extends IAnalytics {
    private final static String TAG = "[Analytics]::AF";

    /**
     * Filled by setUserProperty, where a later put with the same name overwrites the earlier one.
     * send copies every entry into the event map after the bundle's values, so a property replaces
     * a bundle parameter with the same key.
     */
    private Map<String, String> mUserProperty = new HashMap<>(32);
    private String mAppId;
    private String mDevkey;
    private boolean mDebug;
    private Context mContext;
    private boolean mHealth;

    @Override
    protected void onInstall(Context context) {
        AnalyticsLogger.debug(TAG,"on install");
        // The result gates every other public method of this class, and the context and listener
        // are only set up when it is true.
        mHealth = Doctor.checkAppsflyer();
        if (!mHealth) {
            return;
        }
        // Kept for trackEvent in send.
        mContext=context;
        AnalyticsLogger.info("NativeAnalytics", "Init AppsFlyer....");
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            /***
             * 程序首次安装打开时，会回调此接口，返回内容为用户转化相关的参数信息。
             * 若安装过程中发生错误，可通过onConversionDataFail回调获取错误信息。
             */
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                AnalyticsLogger.info("NativeAnalytics", "onConversionDataSuccess");
                // af_status and media_source are copied under their own names; a key missing from
                // data becomes "unknown" through getOrDefault.
                SetUserPropertyToFirebase(data, "af_status");
                SetUserPropertyToFirebase(data, "media_source");
                // The campaign id prefers campaign_id and falls back to af_c_id, stored under the
                // name campaign_id. For example, data {af_c_id: 123} gives campaign_id "123". With
                // neither key, an empty string is stored rather than "unknown".
                if (data.containsKey("campaign_id")) {
                    SetUserPropertyToFirebase(data, "campaign_id", "campaign_id");
                } else if (data.containsKey("af_c_id")) {
                    SetUserPropertyToFirebase(data, "af_c_id", "campaign_id");
                } else {
                    GameAnalytics.setUserProperty("campaign_id", "", 4);
                }


                // Any exception from building the JSON or from sending it to Unity is caught and
                // printed, so it does not escape the callback.
                try {

                    AnalyticsLogger.info("NativeAnalytics", new JSONObject(data).toString());

                    // Unity gets the whole conversion map as one JSON string on the
                    // AnalyticsUnityHelper object.
                    UnityPlayer.UnitySendMessage("AnalyticsUnityHelper", "OnAppsflyerConversionDataSucceed", new JSONObject(data).toString());
                } catch (Exception e) {

                    Log.e("NativeAnalytics", "error ---->");
                    e.printStackTrace();
                }
            }

            /***
             * 若onConversionDataSuccess接口出现错误，则会调用此接口提供相关错误信息。
             */
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "onConversionDataFail");
                // The error text is passed to Unity unchanged.
                UnityPlayer.UnitySendMessage("AnalyticsUnityHelper", "OnAppsflyerConversionDataFail", errorMessage);

            }

            /***
             * 在深度链接启动时，会调用此接口，返回深度链接相关的参数信息。
             */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Log.d(TAG, "onAppOpenAttribution" + conversionData);
            }

            /***
             * 若onAppOpenAttribution接口出现错误，则会调用此接口提供相关错误信息。
             */
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "onAttributionFailure");
            }
        };

        // mDevkey is read here, so it must already be set through setDevKey.
        AppsFlyerLib.getInstance().init(mDevkey, listener, context.getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(context);
        AppsFlyerLib.getInstance().setDebugLog(mDebug);

    }

    @Override
    public void send(String eventName, Bundle params, Double value) {
        if (!mHealth) {
            return;
        }
        // params must not be null, because bundleToMap calls keySet on it.
        Map<String, Object> newVal = bundleToMap(params);
        newVal.putAll(mUserProperty);
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, newVal);
        // The message is only formatted when verbose logging is on.
        if (AnalyticsLogger.getVerbose()){
            AnalyticsLogger.debug(TAG,String.format(Locale.US,"Event:%s,data:%s",eventName,newVal));
        }
    }

    @Override
    public void setUserProperty(String name, String value) {
        if (!mHealth) {
            return;
        }
        // The value is only stored locally and reaches AppsFlyer with the next send.
        mUserProperty.put(name, value);
        AnalyticsLogger.debug(TAG,String.format(Locale.US,"UserProperty:%s,value:%s",name,value));
    }

    @Override
    public void setUserId(String userId) {
        if (!mHealth) {
            return;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AnalyticsLogger.debug(TAG,String.format(Locale.US,"UserId:%s",userId));
    }

    /**
     * Copies each key and value from the Bundle into a new map, one level deep.
     */
    private Map<String, Object> bundleToMap(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        Map<String, Object> map = new HashMap<>(keys.size());
        for (String key : keys) {
            map.put(key, bundle.get(key));
        }
        return map;
    }


    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setDevKey(String mDevkey) {
        this.mDevkey = mDevkey;
    }

    public void setDebug(boolean mDebug) {

        this.mDebug = mDebug;
    }
    /**
     * A key that is present with a null value gives "null", not "unknown", because String.valueOf
     * is used.
     */
    private String getOrDefault(Map data, String key) {
        if (data.containsKey(key)) {
            return String.valueOf(data.get(key));
        } else {
            return "unknown";
        }
    }
    private void SetUserPropertyToFirebase(Map data, String key) {
        SetUserPropertyToFirebase(data, key, key);
    }
    /**
     * key is the name read from data, and vKey is the property name written.
     */
    private void SetUserPropertyToFirebase(Map data, String key, String vKey) {
        String value = getOrDefault(data, key);
        GameAnalytics.setUserProperty(vKey, value, 4);
    }
}
