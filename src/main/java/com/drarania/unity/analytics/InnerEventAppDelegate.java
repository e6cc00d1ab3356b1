/*
 * Application lifecycle hook that starts the inner analytics manager when the app is created and
 * ignores every other callback. onCreate first checks isMainProcess, so the manager is set up only
 * in the app's main process.
 */
package com.drarania.unity.analytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.dalriren.unity.delegate.IAppDelegate;
import com.drarania.unity.analytics.inner.InnerAnalyzeManager;

import java.util.List;

public class InnerEventAppDelegate implements IAppDelegate {


    @Override
    public void onAttachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application app) {
        Context ctx = app.getApplicationContext();
        if (!isMainProcess(ctx)) {
            return;
        }

        // Any exception from init is caught and printed, so a failure here does not stop the app
        // from starting.
        try {
            InnerAnalyzeManager.getInstance().init(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTerminate(Application app) {
    }

    @Override
    public void onTrimMemory(Application app, int level) {
    }

    @Override
    public void onLowMemory(Application app) {
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
    }

    /**
     * Returns true only when a listed process has the package name as its process name and has
     * this process's pid. A process whose name is the package name plus a suffix fails the name
     * test.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> proInfos = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int pid = android.os.Process.myPid();
        // A missing ActivityManager or an empty process list counts as not the main process.
        if (proInfos == null || proInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : proInfos) {
            if (TextUtils.equals(appProcess.processName, packageName)) {
                if (appProcess.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }
}
