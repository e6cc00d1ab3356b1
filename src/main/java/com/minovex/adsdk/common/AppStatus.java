/*
 * Singleton registered once as the Application's activity lifecycle callbacks. It counts started
 * activities to tell foreground from background and keeps a weak reference to the last resumed
 * activity. Each event is passed on to every listener. Listeners may be added before init, but
 * they hear nothing until init registers the callbacks.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: foreground/background and the activity events that the ad
 * strategies and the LTV tasks listen to.
 */
public class AppStatus implements Application.ActivityLifecycleCallbacks {
    private static final AppStatus sInstance = new AppStatus();

    /**
     * Copy-on-write, so a listener added during a dispatch does not break the loop; each dispatch
     * iterates over a snapshot.
     */
    private final List<AppStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private Application mApplication;
    /**
     * Activities started but not yet stopped; the change from 0 to 1 fires onBackToForeground and
     * the change from 1 to 0 fires onBackground. Example: going from activity A to B starts B
     * (count 2) before A stops (count 1), so no background event fires.
     */
    private int mStartedCount;
    private WeakReference<Activity> mResumedActivity;

    public static AppStatus getInstance() {
        return sInstance;
    }

    /**
     * Later calls are ignored, so only the first application is kept and the callbacks are
     * registered once.
     */
    public synchronized void init(Application application) {
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return mApplication;
    }

    public void addAppStatusListener(AppStatusListener listener) {
        mListeners.add(listener);
    }

    /**
     * The activity last resumed, until it is destroyed; null before any.
     */
    public Activity getResumedActivity() {
        return mResumedActivity == null ? null : mResumedActivity.get();
    }

    public boolean isAppInBackground() {
        // True when no activity is between started and stopped.
        return mStartedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (AppStatusListener listener : mListeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++mStartedCount == 1) {
            for (AppStatusListener listener : mListeners) {
                listener.onBackToForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Weak, so holding the activity here does not keep it alive.
        mResumedActivity = new WeakReference<>(activity);
        for (AppStatusListener listener : mListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppStatusListener listener : mListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedCount == 0) {
            for (AppStatusListener listener : mListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one recorded, so destroying an activity
        // in the back keeps the current one.
        if (getResumedActivity() == activity) {
            mResumedActivity = null;
        }
        for (AppStatusListener listener : mListeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    public interface AppStatusListener {
        void onBackToForeground();

        void onBackground();

        void onActivityCreated(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
