/*
 * Process-wide uncaught-exception hook. The first getInstance call installs the singleton as the
 * default handler and keeps the handler it replaced. On a crash it notifies the listener, then
 * passes the crash on to that earlier handler.
 */
package com.drarania.unity.analytics.inner.opportunity;

import androidx.annotation.NonNull;

public class AnalyzeCrashHandler implements Thread.UncaughtExceptionHandler {

    private IInnerEventOpportunity mIInnerEvent;

    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    private static volatile AnalyzeCrashHandler sAnalyzeCrashHandler;

    private AnalyzeCrashHandler() {
        // The earlier default is saved before it is replaced, so crashes can still be passed on to
        // it.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Double-checked locking on a volatile field, so the constructor, and with it the handler
     * swap, runs once per process.
     */
    public static AnalyzeCrashHandler getInstance() {
        if (sAnalyzeCrashHandler == null) {
            synchronized (AnalyzeCrashHandler.class) {
                if (sAnalyzeCrashHandler == null) {
                    sAnalyzeCrashHandler = new AnalyzeCrashHandler();
                }
            }
        }
        return sAnalyzeCrashHandler;
    }

    public void setAppCrashListener(IInnerEventOpportunity listener) {
        mIInnerEvent = listener;
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        // If the listener throws, the error is only printed. The finally block still hands the
        // original crash to the earlier handler, or does nothing more if there was none.
        try {
            if (mIInnerEvent != null) {
                mIInnerEvent.onCrashHappened();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }

}
