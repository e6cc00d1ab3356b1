/*
 * Turns Activity lifecycle callbacks into app-level moments for one listener: cold start, return
 * to the foreground, return after a long absence, going to the background, and each repeated
 * interval spent in the foreground. A count of started minus stopped activities tells foreground
 * from background, and activity classes that InnerAnalyzeManager excludes are skipped in every
 * callback. A main-looper Handler runs a repeating timer while the app is in front and is cleared
 * on background. Callbacks that arrive while no listener is set are dropped, so the listener
 * should be set before observeActivityLifeCycle.
 */
package com.drarania.unity.analytics.inner.opportunity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drarania.unity.analytics.inner.InnerAnalyzeManager;
import com.drarania.unity.analytics.inner.event.AppEngagementEvent;
import com.drarania.unity.analytics.inner.event.SesStartEvent;

public class AnalyzeLifeCycleManager {


    private IInnerEventOpportunity mIInnerEvent;

    /**
     * Number of observed activities started minus those stopped; zero or less means nothing
     * observed is visible.
     */
    private int mActivityCount;
    /**
     * Wall-clock milliseconds when the app last went to the background.
     */
    private long mLastBackgroundTime;

    private volatile boolean isAppInBackground;

    /**
     * Set by the first observed onActivityCreated and never reset, so a cold start is reported at
     * most once for this instance.
     */
    private volatile boolean isFirstActivityOnCreate;
    private Handler mHandler;

    private static volatile AnalyzeLifeCycleManager sAnalyzeLifeCycleManager;

    private AnalyzeLifeCycleManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void cancelDelayInnerEvent() {
        // A null token removes every pending callback; this handler only ever carries the
        // engagement timer.
        mHandler.removeCallbacksAndMessages(null);
    }

    public static AnalyzeLifeCycleManager getInstance() {
        if (sAnalyzeLifeCycleManager == null) {
            synchronized (AnalyzeLifeCycleManager.class) {
                if (sAnalyzeLifeCycleManager == null) {
                    sAnalyzeLifeCycleManager = new AnalyzeLifeCycleManager();
                }
            }
        }
        return sAnalyzeLifeCycleManager;
    }

    private void notifyDelayInnerEvent() {
        // Each run notifies and then posts itself again, so onForegroundMoreThanTime fires every
        // TIME_SPACE_APP_ENGAGEMENT milliseconds until cancelDelayInnerEvent runs.
        mHandler.postDelayed(() -> {
            mIInnerEvent.onForegroundMoreThanTime();
            notifyDelayInnerEvent();
        }, AppEngagementEvent.TIME_SPACE_APP_ENGAGEMENT);
    }

    /**
     * App是否已进入前台
     */
    public boolean isAppEnterFront() {
        // Stays true once any observed activity has been created, even after the app later goes to
        // the background.
        return isFirstActivityOnCreate;
    }

    public void observeActivityLifeCycle(Application application) {
        application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    return;
                }

                if (!isFirstActivityOnCreate) {
                    // With no listener yet, the cold start is still marked done below, but it is
                    // neither reported nor timed.
                    if (mIInnerEvent != null) {
                        mIInnerEvent.onColdStartToForeground();
                        notifyDelayInnerEvent();
                    }

                    isFirstActivityOnCreate = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    return;
                }

                // This checks the count before the increment. A count of -1 becomes 0 and returns
                // early, while 0 becomes 1 and goes on.
                if (mActivityCount++ < 0) {
                    return;
                }

                // is background to foreground
                if (isAppInBackground) {
                    isAppInBackground = false;
                    if (mIInnerEvent != null) {
                        // The timer was cancelled on the way to the background, so it is restarted
                        // before the return is reported.
                        notifyDelayInnerEvent();
                        // Example: background at 1,000,000 ms and return at 1,400,000 ms gives a
                        // 400,000 ms gap, and the long-return callback fires only if that exceeds
                        // TIME_SPACE_SES_START. onBackToForeground follows on every return.
                        if (Math.abs(System.currentTimeMillis() - mLastBackgroundTime) > SesStartEvent.TIME_SPACE_SES_START) {
                            mIInnerEvent.onBackMoreThanTimeToForeground();
                        }
                        mIInnerEvent.onBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    return;
                }

                mActivityCount--;
                // Starts false, so the first onActivityStarted of a cold launch does not count as
                // a return from background. An activity stopped to be recreated, as on rotation, does
                // not send the app to the background.
                isAppInBackground = mActivityCount <= 0 && !activity.isChangingConfigurations();
                // The time is saved and the timer cancelled only while a listener is set; without
                // one, the next return compares against an older time.
                if (isAppInBackground) {
                    if (mIInnerEvent != null) {
                        mLastBackgroundTime = System.currentTimeMillis();
                        cancelDelayInnerEvent();
                        mIInnerEvent.onBackground();
                    }
                }
            }
        });
    }

    public void setAppLifeListener(IInnerEventOpportunity listener) {
        mIInnerEvent = listener;
    }

    /**
     * Empty adapter, so the anonymous callback above overrides only the three methods it uses.
     */
    private static class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
