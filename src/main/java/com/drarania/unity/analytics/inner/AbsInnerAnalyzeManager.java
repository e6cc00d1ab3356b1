/*
 * Owns a list of inner event trackers and passes app-level signals on to them. The constructor
 * starts a session id from the current time and lets the subclass fill the list. init registers
 * this object with the crash handler and the lifecycle manager, which call back through the
 * IInnerEventOpportunity methods. Each callback goes through the list in order.
 */
package com.drarania.unity.analytics.inner;

import android.app.Application;

import com.drarania.unity.analytics.inner.event.InnerEvent;
import com.drarania.unity.analytics.inner.opportunity.AnalyzeCrashHandler;
import com.drarania.unity.analytics.inner.opportunity.AnalyzeLifeCycleManager;
import com.drarania.unity.analytics.inner.opportunity.IInnerEventOpportunity;

import java.util.ArrayList;
import java.util.List;

abstract class AbsInnerAnalyzeManager implements IInnerEventOpportunity {
    private final List<InnerEvent> mInnerEventList;
    private volatile boolean isInit;
    private long mSesId;

    public AbsInnerAnalyzeManager() {
        mSesId = System.currentTimeMillis();
        mInnerEventList = new ArrayList<>();
        // This runs inside the constructor, before any subclass field initializers, so an
        // implementation should build its events only from the arguments passed in.
        generaInnerEvent(mSesId, mInnerEventList);
    }

    protected List<InnerEvent> getInnerEventList() {
        return mInnerEventList;
    }

    protected long getSesId() {
        return mSesId;
    }

    abstract void generaInnerEvent(long sesId, List<InnerEvent> eventList);

    public void init(Application application) {
        // After the first successful run this returns at once, so the listeners are registered a
        // single time.
        if (isInit)
            return;

        AnalyzeCrashHandler.getInstance().setAppCrashListener(this);
        AnalyzeLifeCycleManager.getInstance().setAppLifeListener(this);
        AnalyzeLifeCycleManager.getInstance().observeActivityLifeCycle(application);
        isInit = true;
    }

    @Override
    public void onBackMoreThanTimeToForeground() {
        // Coming back after a long time in the background starts a new session. The current time
        // becomes the id, and each event gets it before its callback runs, so it already reports
        // under the new id.
        long sesId = System.currentTimeMillis();
        updateSesId(sesId);
        for (InnerEvent point : mInnerEventList) {
            point.setSesId(sesId);
            point.onBackMoreThanTimeToForeground();
        }
    }

    @Override
    public void onBackToForeground() {
        for (InnerEvent point : mInnerEventList) {
            point.onBackToForeground();
        }
    }

    @Override
    public void onBackground() {
        for (InnerEvent point : mInnerEventList) {
            point.onBackground();
        }
    }

    @Override
    public void onColdStartToForeground() {
        for (InnerEvent point : mInnerEventList) {
            point.onColdStartToForeground();
        }
    }

    @Override
    public void onCrashHappened() {
        for (InnerEvent point : mInnerEventList) {
            point.onCrashHappened();
        }
    }

    @Override
    public void onForegroundMoreThanTime() {
        for (InnerEvent point : mInnerEventList) {
            point.onForegroundMoreThanTime();
        }
    }

    protected void updateSesId(long sesId) {
        mSesId = sesId;
    }
}
