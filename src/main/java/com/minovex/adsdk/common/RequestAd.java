/*
 * Carries one load request's unit id, request id and ad type, with a map of extras that callers
 * fill through putExtra before the request is handed on.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request handed to a mediation adapter.
 */
public class RequestAd {
    private final String mUnitId;
    private final String mRequestId;
    private final AdType mAdType;
    /**
     * getExtras returns this same map, so changes made through it show in later reads; putting a
     * key again replaces its earlier value.
     */
    private final Map<String, Object> mExtras = new HashMap<>();

    public RequestAd(String unitId, String requestId, AdType adType) {
        mUnitId = unitId;
        mRequestId = requestId;
        mAdType = adType;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }
}
