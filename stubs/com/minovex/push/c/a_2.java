// Stand-in for the maker's push library (com.minovex.push.c.a_2): the default push click listener.
// It opens the app's launch activity with the push's extras; a null push opens it without extras.
package com.minovex.push.c;

import android.content.Context;
import android.content.Intent;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.util.c_2;

public class a_2 {

    public void onClick(Context context, NotificationBean bean) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            c_2.a("push click: no launch activity");
            return;
        }
        if (bean != null && bean.getExtras() != null) {
            intent.putExtras(bean.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
