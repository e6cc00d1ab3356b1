/*
 * Abstract ad for one placement. load, the two readiness queries and setAdListener must be
 * implemented. The full-screen show, the container show and pause, resume and destroy default to
 * no-ops, so each format overrides only what it serves.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;

/**
 * One placement's ad as MinovexMixer drives it. A call that the ad's format does not serve does
 * nothing and returns null.
 */
public abstract class BaseAd {

    public abstract void load();

    /**
     * isReady and isValid both return the unit concerned, or null when there is none.
     */
    public abstract AdUnit isReady();

    public abstract AdUnit isValid();

    /**
     * A null listener unregisters the current one.
     */
    public abstract void setAdListener(IADListener listener);

    public AdUnit show() {
        return null;
    }

    public AdUnit show(ViewGroup container) {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
