/*
 * Checks at runtime, through reflection, whether the AppsFlyer, Facebook and Firebase analytics
 * SDKs are on the classpath with the entry points this module expects. Each static check loads the
 * SDK class by name and then looks up the public methods it needs, one by one. The first lookup
 * that fails ends the check. The result is a boolean, and a failure is logged with an advice line
 * naming the dependency to add.
 */
package com.drarania.unity.analytics;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class Doctor {

    private static final String TAG = "Analytics::Doctor";

    /**
     * Only a public no-argument getInstance is looked up. Nothing is invoked, so the SDK is not
     * initialised by this check.
     */
    public static boolean checkAppsflyer(){
        AnalyticsLogger.debug(TAG, "check af status");
        try {
            Class<?> cl = Class.forName("com.appsflyer.AppsFlyerLib");
            Method m = cl.getMethod("getInstance");
            AnalyticsLogger.debug(TAG, "ok");
            return true;
        }catch (ClassNotFoundException e) {
            AnalyticsLogger.debug(TAG, "failed. "+ e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency: appsflyer sdk.");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            AnalyticsLogger.debug(TAG, "failed. "+ e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency: appsflyer sdk.");
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkFacebook(){
        AnalyticsLogger.debug(TAG, "check facebook status");
        try {
            Class<?> cl = Class.forName("com.facebook.appevents.AppEventsLogger");
            // getMethod matches exact parameter types, so this passes only if newLogger takes a
            // Context and logEvent takes a String and a Bundle.
            Method m = cl.getMethod("newLogger", Context.class);
            m = cl.getMethod("logEvent", String.class, Bundle.class);
            AnalyticsLogger.debug(TAG, "ok");
            return true;
        }catch (ClassNotFoundException e) {
            AnalyticsLogger.error(TAG, "failed. " + e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency: facebook sdk.");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            AnalyticsLogger.error(TAG, "failed. " + e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency facebook sdk. prefer version: [5, 6)");
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkFirebase(){
        AnalyticsLogger.debug(TAG, "check firebase status");
        try {
            // All four lookups must pass. If, say, setUserId is absent, NoSuchMethodException is
            // thrown there and false is returned even though the class loaded.
            Class<?> cl = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method m = cl.getMethod("getInstance", Context.class);
            m = cl.getMethod("logEvent", String.class, Bundle.class);
            m = cl.getMethod("setUserProperty", String.class, String.class);
            m = cl.getMethod("setUserId", String.class);
            AnalyticsLogger.debug(TAG, "ok");
            return true;
        }catch (ClassNotFoundException e) {
            AnalyticsLogger.error(TAG, "failed. "+ e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency: firebase sdk.");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            AnalyticsLogger.error(TAG, "failed. "+ e.getLocalizedMessage());
            AnalyticsLogger.error(TAG,"advice: add dependency firebase sdk. prefer version: 17.4.3");
            e.printStackTrace();
            return false;
        }
    }
}
