// Stand-in for the maker's push library (com.minovex.push.notification.f_2): hands an online push
// click to the click listener. The app names its listener class (an a_2) in the manifest meta-data
// "com.minovex.push.click_listener"; without one, a plain a_2 handles the click.
package com.minovex.push.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.minovex.push.c.a_2;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.util.c_2;

public class f_2 {

    private static final f_2 INSTANCE = new f_2();

    public static f_2 a() {
        return INSTANCE;
    }

    public void a(Context context, NotificationBean bean) {
        listener(context).onClick(context, bean);
    }

    private static a_2 listener(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("com.minovex.push.click_listener");
            if (name != null) {
                return (a_2) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            c_2.a("push click listener not loaded: " + e);
        }
        return new a_2();
    }
}
