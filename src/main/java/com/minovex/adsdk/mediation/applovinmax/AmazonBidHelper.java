/*
 * Builds an Amazon APS bid request from a slot id and the format's size, and passes its result on
 * to a BidCallback. BidCallback has a third outcome, onNoBid, for a unit without a slot. getSlotId
 * only ever gives a slot for banners.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;

import java.util.Map;

/**
 * Asks Amazon APS for a bid on the unit's APS slot before MAX loads; a unit without a slot gets no
 * bid.
 */
public class AmazonBidHelper {

    /**
     * The APS slot that the banner strategy attaches as "apsBannerId"; other formats carry none.
     */
    public static String getSlotId(AdType adType, Map<String, Object> params) {
        if (adType != AdType.BANNER || params == null || params.get("apsBannerId") == null) {
            return null;
        }
        // toString also accepts a value that is not a string; a number stored under the key
        // becomes its text.
        return params.get("apsBannerId").toString();
    }

    public static void loadBannerBid(String slotId, BannerSize size, BidCallback callback) {
        // HEIGHT_LARGE asks for the 300x250 rectangle. Every other banner size, null included,
        // asks for 320x50.
        loadBid(slotId, size == BannerSize.HEIGHT_LARGE ? new DTBAdSize(300, 250, slotId)
                : new DTBAdSize(320, 50, slotId), callback);
    }

    public static void loadInterstitialBid(String slotId, BidCallback callback) {
        loadBid(slotId, new DTBAdSize.DTBInterstitialAdSize(slotId), callback);
    }

    /**
     * Rewarded bids use the same interstitial size as interstitials, so the two requests differ
     * only in their slot id.
     */
    public static void loadRewardedBid(String slotId, BidCallback callback) {
        loadBid(slotId, new DTBAdSize.DTBInterstitialAdSize(slotId), callback);
    }

    private static void loadBid(String slotId, DTBAdSize size, BidCallback callback) {
        // A null or empty slot id calls onNoBid right away, on the caller's thread, and no request
        // is sent.
        if (TextUtils.isEmpty(slotId)) {
            callback.onNoBid();
            return;
        }
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(size);
        // The anonymous callback only forwards, so the caller's callback hears success or failure
        // on whatever thread APS calls back on.
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(AdError error) {
                callback.onFailure(error);
            }
        });
    }

    public interface BidCallback {
        void onSuccess(@NonNull DTBAdResponse bidResponse);

        void onFailure(@NonNull AdError adError);

        void onNoBid();
    }
}
