// Stand-in for the maker's push library (com.minovex.push.util.e_2): reads the push id from a
// notification intent (the NotificationBean extra), null when the intent carries none.
package com.minovex.push.util;

import android.content.Intent;

import com.minovex.push.data.NotificationBean;

public class e_2 {

    public static String a(Intent intent) {
        NotificationBean bean = intent.getParcelableExtra(NotificationBean.EXTRA);
        return bean == null ? null : bean.f();
    }
}
