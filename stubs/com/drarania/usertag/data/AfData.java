// Stand-in for the maker's user-tag library (com.drarania.usertag): the attribution tags.
package com.drarania.usertag.data;

public class AfData {
    private final String mAfStatus;
    private final String mCampaignId;
    private final String mMediaSource;

    public AfData(String afStatus, String campaignId, String mediaSource) {
        mAfStatus = afStatus;
        mCampaignId = campaignId;
        mMediaSource = mediaSource;
    }

    public String getAfStatus() {
        return mAfStatus;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getMediaSource() {
        return mMediaSource;
    }
}
