/*
 * Single-method callback, so it can be a lambda, as in ExampleActivity.
 */
package com.minovex.adsdk.common;

import android.os.Bundle;

/**
 * The host's receiver of the SDK's stats events.
 */
public interface IEventListener {
    void onEvent(String eventName, Bundle params);
}
