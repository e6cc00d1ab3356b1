/*
 * Session-start event that sends itself with type "normal" on a cold start and "background" when
 * the app returns after a long time in the background.
 */
package com.drarania.unity.analytics.inner.event;

import com.drarania.unity.analytics.util.DebugUtil;

public class SesStartEvent extends InnerEvent {

    public SesStartEvent(long sessionId) {
        super(sessionId, "learnings_ses_start");
    }

    @Override
    public void onColdStartToForeground() {
        setType("normal");
        send();
    }

    @Override
    public void onBackMoreThanTimeToForeground() {
        setType("background");
        send();
    }

    public void setType(String type) {
        bundle.putString("type", type);
    }

    /**
     * Fixed once, when the class loads; AnalyzeLifeCycleManager compares it with a gap in
     * milliseconds.
     */
    public static final int TIME_SPACE_SES_START = DebugUtil.getSesStartTime();
}
