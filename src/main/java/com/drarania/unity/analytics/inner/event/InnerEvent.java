/*
 * Base analytics event that keeps an event name and a Bundle of parameters, preset with the
 * session id and an SDK version string. Every lifecycle callback here is empty. Subclasses
 * override the ones they care about, add their own parameters and call send.
 */
package com.drarania.unity.analytics.inner.event;

import android.os.Bundle;

import com.drarania.unity.analytics.GameAnalytics;
import com.drarania.unity.analytics.inner.opportunity.IInnerEventOpportunity;

public class InnerEvent implements IInnerEventOpportunity {

    protected String name;
    protected Bundle bundle;

    public InnerEvent(long sessionId, String eventName) {
        this.name = eventName;
        this.bundle = new Bundle();

        setSesId(sessionId);
        setSdkVersion("1.3.0");
    }

    private void setSdkVersion(String version) {
        bundle.putString("sdk_version", version);
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the parameters into a new Bundle, so later puts on this event's bundle, such as a new
     * type from a subclass, do not change the Bundle already passed to
     * GameAnalytics.sendInnerEvent.
     */
    public void send() {
        Bundle value = new Bundle();
        value.putAll(bundle);
        GameAnalytics.sendInnerEvent(name, value, 4);
    }

    /**
     * Stored as a string, and calling it again replaces the earlier ses_id.
     */
    public void setSesId(long sesId) {
        bundle.putString("ses_id", String.valueOf(sesId));
    }

    @Override
    public void onBackToForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onColdStartToForeground() {
    }

    @Override
    public void onBackMoreThanTimeToForeground() {
    }

    @Override
    public void onForegroundMoreThanTime() {
    }

    @Override
    public void onCrashHappened() {
    }
}
