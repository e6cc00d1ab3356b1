package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;

/**
 * Common contract for every ad format's load strategy.
 */
public interface LoadApi {

    void destroy();

    AdUnit isReady(boolean check);

    /**
     * isReady(true): the unit to show, if any, reporting the readiness stat.
     */
    AdUnit isReady();

    /**
     * isReady(false): the unit to show, if any, without the stat.
     */
    AdUnit isValid();

    void load();

    void setAdListener(IADListener adListener);

    /**
     * Interstitial and rewarded ads use this form; banner and native ads use the container form.
     */
    AdUnit show();

    AdUnit show(ViewGroup container);

    void pause();

    void resume();
}
