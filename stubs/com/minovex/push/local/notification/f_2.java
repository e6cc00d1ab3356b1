// Stand-in for the maker's push library (com.minovex.push.local.notification.f_2): holds the local
// push click handler, which hands the click, with the notification's extras, to the click listener.
package com.minovex.push.local.notification;

import android.content.Context;
import android.os.Bundle;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.util.c_2;

public class f_2 {

    private static final f_2 INSTANCE = new f_2();
    private final ClickHandler clickHandler = new ClickHandler();

    public static f_2 a() {
        return INSTANCE;
    }

    public ClickHandler b() {
        return clickHandler;
    }

    public static class ClickHandler {

        public void onClick(Context context, String eventId, String contentId, Bundle extras) {
            c_2.a("local push click event_id:" + eventId + " content_id:" + contentId);
            com.minovex.push.notification.f_2.a().a(context, new NotificationBean(eventId, "local", extras));
        }
    }
}
