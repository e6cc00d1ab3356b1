/*
 * When a push notification is clicked, records the app start source by calling
 * GameAnalytics.setAppStartSource(2) through reflection, then hands the click to the parent
 * handler.
 */
package com.drarania.unity.push;

import android.content.Context;

import com.minovex.push.c.a_2;
import com.minovex.push.data.NotificationBean;

import java.lang.reflect.Method;

public class PushClickListener extends a_2 {

    @Override
    public void onClick(Context context, NotificationBean bean) {
        // A reflection failure is only printed, so super.onClick still runs.
        try {
            Class<?> analytics = Class.forName("com.drarania.unity.analytics.GameAnalytics");
            Method method = analytics.getMethod("setAppStartSource", int.class);
            method.invoke(null, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onClick(context, bean);
    }
}
