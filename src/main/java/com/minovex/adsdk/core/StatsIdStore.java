/*
 * Keeps the latest ids per placement and per ad unit in memory, in one singleton guarded by its
 * lock, for Stats to read when it builds events. Each write replaces the previous value, so an
 * event carries the ids current when it is sent. Nothing is ever cleared, and all of it is lost
 * when the process ends.
 */
package com.minovex.adsdk.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The ids that tie the stats events together: each placement's position and show id, each ad
 * unit's request id (new for every load) and show time.
 */
public class StatsIdStore {
    private static final StatsIdStore sInstance = new StatsIdStore();

    private final Map<String, String> mPositionMap = new HashMap<>();
    private final Map<String, String> mShowIdMap = new HashMap<>();
    private final Map<String, String> mRequestIdMap = new HashMap<>();
    private final Map<String, Long> mShowTimestampMap = new HashMap<>();

    public static StatsIdStore get() {
        return sInstance;
    }

    /**
     * Both are set under one lock, so a reader never sees the new position with the old show id.
     */
    public synchronized void updatePositionAndShowId(String placementId, String position, String showId) {
        mPositionMap.put(placementId, position);
        mShowIdMap.put(placementId, showId);
    }

    public synchronized void updatePosition(String placementId, String position) {
        mPositionMap.put(placementId, position);
    }

    public synchronized String getPosition(String placementId) {
        return mPositionMap.get(placementId);
    }

    public synchronized String getShowId(String placementId) {
        return mShowIdMap.get(placementId);
    }

    public synchronized void updateRequestId(AdUnit adUnit) {
        // A random UUID replaces the previous one; getRequestId returns null for a unit that was
        // never given one.
        mRequestIdMap.put(adUnit.getAdUnitId(), UUID.randomUUID().toString());
    }

    public synchronized String getRequestId(String adUnitId) {
        return mRequestIdMap.get(adUnitId);
    }

    public synchronized void updateShowTimestamp(String adUnitId) {
        mShowTimestampMap.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * When the unit's ad last showed, 0 if it never did.
     */
    public synchronized long getShowTimestamp(String adUnitId) {
        Long timestamp = mShowTimestampMap.get(adUnitId);
        return timestamp == null ? 0 : timestamp;
    }
}
