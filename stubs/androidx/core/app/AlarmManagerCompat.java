// Stand-in for androidx.core.app.AlarmManagerCompat (androidx.core, an AAR that no registry here
// serves): only the call that MinovexNotification makes.
package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public final class AlarmManagerCompat {
    private AlarmManagerCompat() {
    }

    /** An inexact alarm that also fires in idle mode where the platform has that mode (API 23+). */
    public static void setAndAllowWhileIdle(AlarmManager alarmManager, int type, long triggerAtMillis,
            PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
