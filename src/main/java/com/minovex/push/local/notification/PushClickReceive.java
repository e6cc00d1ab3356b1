/*
 * On a local notification click, reads the event and content ids from the intent extras, passes
 * them to d_2.a along with "normal" and "local", then forwards the context, both ids and all
 * extras to onClick on the object from f_2.a().b().
 */
package com.minovex.push.local.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.analyze.d_2;

/**
 * 当通知被点击的时候触发的广播接收器
 *
 */
public class PushClickReceive extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Either extra may be absent, and null is then passed on.
        String event_id = intent.getStringExtra("local_push_event_id");
        String content_id = intent.getStringExtra("local_push_content_id");
        d_2.a(event_id, "normal", "local", content_id);
        f_2.a().b()
                .onClick(context, event_id, content_id, intent.getExtras());
    }
}
