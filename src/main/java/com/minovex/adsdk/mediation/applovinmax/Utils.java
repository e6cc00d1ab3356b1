/*
 * Static helpers that the MAX adapter shares. The event bundles are built in layers on
 * getMaxAdUnitBundle, so every bundle carries the network placement and, when an APS slot took
 * part, the slot. Banner request ids live in a static map keyed by unit and placement. Each
 * format's UID2 setter reads the same stored preference before attaching it to its MAX ad object.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.common.util.AdError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * MAX helpers of the adapter: the event bundles, the banner request ids and the extra parameters.
 */
public class Utils {
    /** Key of the stored UID2 token that the MAX requests carry. */
    public static final String KEY_UID2_TOKEN = "uid2_token";

    /**
     * A banner's request id for each fill, by unit id and network placement.
     */
    private static final Map<String, String> sBannerRequestIdMap = new HashMap<>();

    /**
     * A unit whose retryType is 0 asks for no retries, MAX's own included.
     */
    public static boolean isDisableRetry(Map<String, Object> params) {
        // Integer.valueOf(0).equals matches only an Integer 0. A Long 0, a Double 0.0, the string
        // "0" or a missing key all leave retries on.
        return params != null && Integer.valueOf(0).equals(params.get("retryType"));
    }

    public static AdError convertAdError(MaxError maxError) {
        // The MAX code and message go into the error's extra text; for example, code 204 with
        // message "No Fill" gives "max: code=204 msg=No Fill".
        return AdError.AdLoadFail.extra("max: code=" + maxError.getCode() + " msg=" + maxError.getMessage());
    }

    /**
     * The ad's source, for the show, click and close events.
     */
    public static Bundle getMaxAdUnitBundle(MaxAd ad, String amazonSlotId) {
        Bundle bundle = new Bundle();
        bundle.putString("network_placement", ad.getNetworkPlacement());
        // When no slot took part, the APS key is left out rather than set to null, so a reader can
        // test containsKey.
        if (amazonSlotId != null) {
            bundle.putString("amazon_slot_id", amazonSlotId);
        }
        return bundle;
    }

    /**
     * The ad's source and revenue in USD, for the fill and the impression.
     */
    public static Bundle getMediationCallbackBundle(MaxAd ad, String amazonSlotId) {
        Bundle bundle = getMaxAdUnitBundle(ad, amazonSlotId);
        // The raw USD value from MaxAd goes under the same "revenue" key that
        // AdRevenueManager.onAdImpression reads.
        bundle.putDouble("revenue", ad.getRevenue());
        bundle.putString("revenue_precision", ad.getRevenuePrecision());
        return bundle;
    }

    public static Bundle getMaxAdShowErrorBundle(MaxAd ad, String amazonSlotId, MaxError error) {
        Bundle bundle = getMaxAdUnitBundle(ad, amazonSlotId);
        // The show-error bundle adds the MAX error's code and message on top of the source fields.
        bundle.putInt("error_code", error.getCode());
        bundle.putString("error_message", error.getMessage());
        return bundle;
    }

    /**
     * Each banner fill, first or refreshed, is a new request.
     */
    public static void storeBannerRequestId(String unitId, String networkPlacement) {
        // The key joins unit id and placement with "|", so a later fill from the same pair
        // replaces the earlier id.
        sBannerRequestIdMap.put(unitId + "|" + networkPlacement, UUID.randomUUID().toString());
    }

    public static String getBannerRequestId(String unitId, String networkPlacement) {
        // A pair that never filled gives null, since nothing was stored under its key.
        return sBannerRequestIdMap.get(unitId + "|" + networkPlacement);
    }

    /**
     * A failed banner request, which no fill names: a request id of its own.
     */
    public static String getBannerRequestId() {
        // Unlike the two-argument form, this stores nothing, so every call gives a new id.
        return UUID.randomUUID().toString();
    }

    /**
     * The activities of MAX and of Amazon APS, which MAX mediates, that show full-screen ads.
     */
    public static HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call, so a caller may change it without affecting later
        // calls.
        return new HashSet<>(Arrays.asList("com.applovin.adview.AppLovinFullscreenActivity",
                "com.applovin.sdk.AppLovinWebViewActivity", "com.amazon.device.ads.DTBInterstitialActivity",
                "com.amazon.device.ads.DTBAdActivity"));
    }

    private static String getUID2Token(Context context) {
        // An unset token reads as the empty default, which every setter below treats as no token.
        return SharedPreferencesUtils.getString(context, KEY_UID2_TOKEN, "");
    }

    public static void setAppOpenUID2Token(Context context, MaxAppOpenAd ad) {
        String token = getUID2Token(context);
        // Only a non-empty token is attached, so with none stored the ad gets no such extra
        // parameter. The four setters below follow the same rule for their ad types.
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setMaxAdViewUID2Token(Context context, MaxAdView ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setInterUID2Token(Context context, MaxInterstitialAd ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setNativeUID2Token(Context context, MaxNativeAdLoader ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setRewardUID2Token(Context context, MaxRewardedAd ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }
}
