/*
 * Base class for one analytics backend that holds calls made before the backend is ready and
 * replays them once it is. The OrCache methods either forward to the abstract send, setUserId and
 * setUserProperty or store the call. install runs the subclass's onInstall and then flushes what
 * was stored. Everything shares one lock, so no call can slip in between the flag change and the
 * replay.
 */
package com.drarania.unity.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IAnalytics {
    private static final String TAG = "[Analytics]";
    /**
     * Keeps one deferred send call with its arguments, so it can be replayed with the same values.
     */
    private class EventBundle{
        public EventBundle(String name, Bundle bundle, Double valueToSum){
            this.name= name;
            this.bundle = bundle;
            this.valueToSum = valueToSum;
        }
        public String name;
        public Bundle bundle;
        public Double valueToSum;
    }
    /**
     * Set only inside install. Once true, every OrCache call goes straight to the backend.
     */
    private boolean mInstalled = false;
    private List<EventBundle> mCachedEvents;
    private Map<String, String> mCachedProperties;
    private String mCachedUid;
    private final Object mLock = new Object();

    protected abstract void onInstall(Context ctx);

    public void install(Context ctx){
        synchronized (mLock) {
            if (!mInstalled) {
                onInstall(ctx);
                // The flag is set only after onInstall returns. If onInstall throws, the flag
                // stays false and the caches keep their contents.
                mInstalled = true;

                AnalyticsLogger.debug(TAG, "begin send cached content");
                // Replay order is properties, then user id, then events, so cached events reach
                // the backend after the user state is set. Properties come out in HashMap order,
                // not in the order they were set.
                if (mCachedProperties != null) {
                    for (Map.Entry<String, String> item : mCachedProperties.entrySet()) {
                        setUserProperty(item.getKey(), item.getValue());
                    }
                }
                if (mCachedUid != null) {
                    setUserId(mCachedUid);
                }
                if (mCachedEvents != null) {
                    for (EventBundle event : mCachedEvents) {
                        send(event.name, event.bundle, event.valueToSum);
                    }
                }
                AnalyticsLogger.debug(TAG, "end send cached content");
            } else {
                AnalyticsLogger.warning(TAG, "already installed");
            }
        }
    }

    public void sendOrCache(String name, Bundle bundle, Double valueToSum){
        synchronized (mLock){
            if(mInstalled){
                send(name, bundle, valueToSum);
            }else{
                AnalyticsLogger.warning(TAG, "Not install, caching..");
                if(mCachedEvents == null){
                    mCachedEvents = new ArrayList<>(128);
                }
                mCachedEvents.add(new EventBundle(name, bundle, valueToSum));
            }
        }

    }
    public void setUserIdOrCache(String uid){
        synchronized (mLock) {
            if (mInstalled) {
                setUserId(uid);
            } else {
                AnalyticsLogger.warning(TAG, "Not install, caching..");
                // Only the last uid set before install is kept.
                mCachedUid = uid;
            }
        }
    }

    public void setUserPropertyOrCache(String key, String value){
        synchronized (mLock) {
            if (mInstalled) {
                setUserProperty(key, value);
            } else {
                AnalyticsLogger.warning(TAG, "Not install, caching..");
                if(mCachedProperties == null){
                    mCachedProperties = new HashMap<>(16);
                }
                // A repeated key overwrites the earlier value: setting "level" to 3 and then to 5
                // replays only 5.
                mCachedProperties.put(key, value);
            }
        }
    }

    public abstract void send(String name, Bundle bundle, Double valueToSum);

    public abstract void setUserId(String uid);

    public abstract void setUserProperty(String key, String value);
}
