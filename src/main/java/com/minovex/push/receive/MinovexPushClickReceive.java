/*
 * Handles a click on an online push notification: logs the action, reads the NotificationBean
 * parcel from the intent, passes its data to d_2.a, and hands the bean to f_2.a().a.
 */
package com.minovex.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.analyze.d_2;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.f_2;
import com.minovex.push.util.c_2;

public class MinovexPushClickReceive extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        c_2.a("MinovexPushClickReceive onReceive action:" + intent.getAction());
        NotificationBean value = intent.getParcelableExtra("minovex_push_data_msg");
        if (value != null)
        {
            d_2.a(value.f(), "normal", value.getType(), "");
        }
        else
        {
            // Without a bean, the placeholders "void" and "online" are passed instead.
            d_2.a("void", "normal", "online", "");
        }
        // This runs even when value is null, so the method then receives null.
        f_2.a()
                .a(context, value);
    }
}
