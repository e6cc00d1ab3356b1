/*
 * Holds six attribution and optimization tag strings. Every getter turns a null or empty field
 * into "unset", and toString is built from those getters, so the text two instances produce can be
 * compared field by field.
 */
package com.minovex.adsdk.bridge;

import android.text.TextUtils;

public class AdUserTagData {
    //归因渠道
    private String mediaSource;
    //归因ID
    private String campaignId;
    //af状态
    private String afStatus;
    private String optimizeGoal;
    private String optimizeModel;
    //广告价值
    private String adValue;

    /**
     * TextUtils.isEmpty is true for both null and "", so a field that was never set and one set to
     * "" read back the same.
     */
    private String getDefaultString(String string){
        return TextUtils.isEmpty(string) ? "unset" : string;
    }

    public String getAdValue() {
        return getDefaultString(adValue);
    }

    public String getAfStatus() {
        return getDefaultString(afStatus);
    }

    public String getCampaignId() {
        return getDefaultString(campaignId);
    }

    public String getMediaSource() {
        return getDefaultString(mediaSource);
    }

    public String getOptimizeGoal() {
        return getDefaultString(optimizeGoal);
    }

    public String getOptimizeModel() {
        return getDefaultString(optimizeModel);
    }

    /**
     * Setters store the raw value, null included; the "unset" substitution happens only when a
     * getter reads it.
     */
    public void setAdValue(String adValue) {
        this.adValue = adValue;
    }

    public void setAfStatus(String afStatus) {
        this.afStatus = afStatus;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setOptimizeGoal(String optimizeGoal) {
        this.optimizeGoal = optimizeGoal;
    }

    public void setOptimizeModel(String optimizeModel) {
        this.optimizeModel = optimizeModel;
    }

    @Override
    public String toString() {
        // Because this uses the getters rather than the fields, a null field and an empty one
        // print identically. AdUserTagManager compares these strings to decide whether to log a
        // change.
        return "AdUserTagData{" +
                "mediaSource='" + getMediaSource() + '\'' +
                ", campaignId='" + getCampaignId() + '\'' +
                ", afStatus='" + getAfStatus() + '\'' +
                ", optimizeGoal='" + getOptimizeGoal() + '\'' +
                ", optimizeModel='" + getOptimizeModel() + '\'' +
                ", adValue='" + getAdValue() + '\'' +
                '}';
    }
}
