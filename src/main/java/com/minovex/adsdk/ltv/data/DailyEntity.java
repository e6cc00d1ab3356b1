/*
 * Holds one day's LTV task (day as a numeric string, target value, completion flag, task name) and
 * decides through checkCondition whether it should fire now, combining its own fields with the
 * per-day record kept by LTVPreferences.
 */
package com.minovex.adsdk.ltv.data;

import android.app.Application;

import com.minovex.adsdk.common.AppStatus;

public class DailyEntity {
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_UNCOMPLETE = 0;

    private String day;
    private int status; // STATUS_COMPLETE or STATUS_UNCOMPLETE
    private String taskName;
    private double dayValue;

    /**
     * True only if reportLtv reaches dayValue, status is not STATUS_COMPLETE and this day's stored
     * record for the task is still "0". For example, dayValue 0.5, reportLtv 0.6, status 0 and
     * nothing stored gives true. A day that is not numeric makes Integer.parseInt throw
     * NumberFormatException.
     */
    public boolean checkCondition(double reportLtv) {
        Application context = AppStatus.getInstance().getApplication();
        return reportLtv >= this.getDayValue() && this.getStatus() != DailyEntity.STATUS_COMPLETE
                && LTVPreferences.checkDailyTaskStatus(context, Integer.parseInt(this.getDay()),
                this.getTaskName());
    }

    public String getDay() {
        return day;
    }

    public double getDayValue() {
        return dayValue;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDayValue(double dayValue) {
        this.dayValue = dayValue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
