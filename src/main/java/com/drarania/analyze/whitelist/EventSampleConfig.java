/*
 * Holds one whitelist entry built by WhiteListConfig.jsonToMap: an event name, a sample threshold
 * compared with the instance's random draw, and platform names.
 */
package com.drarania.analyze.whitelist;

/**
 * 事件采样
 */
public class EventSampleConfig {
    private String eventName;
    /**
     * sample 1-100
     */
    private int sample;
    /**
     * Null when the entry had no platform array.
     */
    private String[] platform;

    public String getEventName() {
        return eventName;
    }

    public String[] getPlatform() {
        return platform;
    }

    public int getSample() {
        return sample;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setPlatform(String[] platform) {
        this.platform = platform;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }
}
