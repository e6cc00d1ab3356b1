/*
 * Result of an init: either one success callback or an error carrying an AdError.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public interface IInitListener {
    void onSuccess();

    void onError(AdError error);
}
