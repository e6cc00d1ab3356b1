/*
 * Rewarded video wrapper that forwards to the MAX reward LoadApi built in the constructor; reward
 * completion reaches the IADListener set through setAdListener, because MaxRewardLoadApi relays
 * onRewardedVideoCompleted to it.
 */
package com.minovex.adsdk.ad.control;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

public class RewardedAd extends BaseAd {

    private LoadApi mRewardLoadApi;

    public RewardedAd(String placementId) {
        LoadStrategyFactory factory = new MAXStrategyFactory();// max ad
        mRewardLoadApi = factory.createRewardLoadApi(placementId);
    }
    
    public AdUnit isReady () {
        return mRewardLoadApi != null ? mRewardLoadApi.isReady(true) : null;
    }
    
    public AdUnit isValid() {
        return mRewardLoadApi != null ? mRewardLoadApi.isReady(false) : null;
    }
    
    public void load() {
        if (mRewardLoadApi != null) {
            mRewardLoadApi.load();
        }
    }
    
    public void setAdListener(IADListener listener) {
        if (mRewardLoadApi != null) {
            mRewardLoadApi.setAdListener(listener);
        }
    }
    
    /**
     * Null means no valid unit was ready or the show attempt failed; on failure the delegate
     * reports a show error and reloads.
     */
    public AdUnit show() {
        return mRewardLoadApi != null ? mRewardLoadApi.show() : null;
    }
}
