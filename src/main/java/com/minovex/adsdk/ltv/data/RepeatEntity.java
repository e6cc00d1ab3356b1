/*
 * Fires a repeating LTV task each time the reported LTV has grown by at least repeatLtv since the
 * last value saved under that step.
 */
package com.minovex.adsdk.ltv.data;

import android.app.Application;

import com.minovex.adsdk.common.AppStatus;

public class RepeatEntity {
    private double repeatLtv;

    public boolean checkCondition(double reportLtv) {
        // With repeatLtv 0.2, last saved 0.5 and reportLtv 0.75, the difference 0.25 is at least
        // 0.2, so this is true; with nothing saved the baseline is 0.
        return reportLtv - this.getLastReportLtv() >= repeatLtv;
    }

    public double getLastReportLtv() {
        Application context = AppStatus.getInstance().getApplication();
        // The key is the step's string form, so a step of 0.2 reads key "0.2".
        return LTVPreferences.getReportLtv(context,
                String.valueOf(this.getRepeatLtv()));
    }

    public double getRepeatLtv() {
        return repeatLtv;
    }

    public void setRepeatLtv(double repeatLtv) {
        this.repeatLtv = repeatLtv;
    }
}
