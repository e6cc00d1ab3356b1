/*
 * Lazily created singleton that marks task keys as done and queues runnables under each key until
 * then. It listens to AppStatus, and each activity resume marks the front-entry key done and runs
 * its queue. An activity that is already resumed when the singleton is created counts as done at
 * once.
 */
package com.minovex.adsdk.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs work that relies on something the app does: each key names such a task, and its work runs
 * once the task has happened, at once if it already has. "task_key_app_enter_front": the app has
 * come to the front, one of its activities resumed.
 */
public class AdRelyTaskManager implements AppStatus.AppStatusListener {
    public static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";

    private static AdRelyTaskManager sInstance;

    /**
     * Keys that have happened; nothing removes a key once added, so every later dealTask call for
     * it runs at once.
     */
    private final Set<String> mDoneTasks = new HashSet<>();
    /**
     * Runnables still waiting, per key, in the order they were given; a key's list is dropped when
     * the key is finished.
     */
    private final Map<String, List<Runnable>> mWaitingTasks = new HashMap<>();

    private AdRelyTaskManager() {
        if (AppStatus.getInstance().getResumedActivity() != null) {
            mDoneTasks.add(TASK_KEY_APP_ENTER_FRONT);
        }
        AppStatus.getInstance().addAppStatusListener(this);
    }

    public static synchronized AdRelyTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdRelyTaskManager();
        }
        return sInstance;
    }

    /**
     * When the key is done the runnable runs on the caller's thread; otherwise it is queued, and
     * finishTask later runs it from the activity callback.
     */
    public void dealTask(String key, Runnable runnable) {
        if (mDoneTasks.contains(key)) {
            runnable.run();
            return;
        }
        List<Runnable> waiting = mWaitingTasks.get(key);
        if (waiting == null) {
            waiting = new ArrayList<>();
            mWaitingTasks.put(key, waiting);
        }
        waiting.add(runnable);
    }

    private void finishTask(String key) {
        // The key is marked done before the queue runs, so a runnable that calls dealTask for the
        // same key runs at once instead of being added to a list that was already removed.
        mDoneTasks.add(key);
        List<Runnable> waiting = mWaitingTasks.remove(key);
        if (waiting != null) {
            for (Runnable runnable : waiting) {
                runnable.run();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume calls finishTask; after the first, the map holds nothing for this key, so
        // later calls only add it to the set again.
        finishTask(TASK_KEY_APP_ENTER_FRONT);
    }

    @Override
    public void onBackToForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
