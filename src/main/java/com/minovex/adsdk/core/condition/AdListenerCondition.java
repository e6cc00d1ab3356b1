/*
 * Forwards per-unit ad events to one optional external IADListener, turning each unit into a
 * platform name (UNKNOWN when the unit or its platform is null). Every group load is forwarded,
 * but onADLoaded fires at most once until resetOnLoadedStatus clears the flag. With no listener
 * set, events are dropped.
 */
package com.minovex.adsdk.core.condition;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;

/**
 * 用于Delegate和各个外部Listener的之间的判断
 */
public class AdListenerCondition extends BaseAdCondition {


    private IADListener mAdListener;
    /**
     * True after onADLoaded has been delivered; blocks repeats until reset.
     */
    private boolean isOnAdLoaded = false;

    public AdListenerCondition(PlacementAdUnit placementAdUnit) {
        super(placementAdUnit);
    }


    /**
     * load的最终结果是成功的，才需要回调给外部，只要有一个adUnit成功了就可以
     */
    private void checkLoadResult(AdUnit adUnit) {
        if (!isOnAdLoaded && adUnit != null) {
            if (mAdListener != null) {
                // The flag is set only when a listener actually receives the call, so loads with
                // no listener don't use up the one-shot.
                isOnAdLoaded = true;
                mAdListener.onADLoaded(getPlatform(adUnit));
            }
        }
    }

    public void onAdClick(AdUnit adUnit) {
        if (mAdListener != null) {
            mAdListener.onADClick(getPlatform(adUnit));
        }
    }

    public void onAdClose(AdUnit adUnit) {
        if (mAdListener != null) {
            mAdListener.onADClose(getPlatform(adUnit));
        }
    }

    public void onAdLoad(AdUnit adUnit) {
        if (mAdListener != null) {
            // Fires even for a null unit, with the platform reported as UNKNOWN, whereas
            // checkLoadResult ignores a null unit.
            mAdListener.onADGroupLoaded(getPlatform(adUnit));
        }

        checkLoadResult(adUnit);
    }

    public void onAdShow(AdUnit adUnit) {
        if (mAdListener != null) {
            mAdListener.onADShow(getPlatform(adUnit));
        }
    }

    public void onError(AdUnit adUnit, AdError adError) {
        if (mAdListener != null) {
            mAdListener.onError(getPlatform(adUnit), adError);
        }
    }


    public void onRewardedVideoCompleted(AdUnit adUnit) {
        if (mAdListener != null) {
            mAdListener.onRewardedVideoCompleted(getPlatform(adUnit));
        }
    }

    /** 下次加载后要可以再次回调LoadOK **/
    public void resetOnLoadedStatus(){
        isOnAdLoaded = false;
    }

    /**
     * Returns this for chaining; passing null silences every callback.
     */
    public AdListenerCondition setAdListener(IADListener listener) {
        mAdListener = listener;
        return this;
    }
}
