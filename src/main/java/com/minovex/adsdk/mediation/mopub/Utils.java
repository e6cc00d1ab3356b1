/*
 * Static helpers for the MoPub adapter. They read optional settings from the init extras map,
 * translate the framework's BannerSize into a MoPub banner size, and turn MoPub error codes into
 * AdError values. When a value in the extras is missing, empty or of the wrong type, the readers
 * return an empty string or null instead of an exception.
 */
package com.minovex.adsdk.mediation.mopub;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeErrorCode;

import java.util.Map;

public class Utils {

    private static final String TAG = "ADSDK_Adapter.Mopub";

    /**
     * Keys looked up in the init extras map.
     */
    public static final String MEDIATION = "mediations";
    public static final String MEDIATION_ID = "mopub_mediations_appid";
    public static final String FB_PLACEMENTS_ID = "facebook_placementsid";

    public static void setMediationThirdNetwork(SdkConfiguration.Builder builder, Map<String, Object> extras) {
    }

    /**
     * A plain substring test, so "all" anywhere in the list enables every platform. For example,
     * mediations "admob,facebook" with platform "facebook" gives true. mediations must not be
     * null.
     */
    public static boolean usePlatformMediation(@NonNull String mediations, String platformName) {
        return mediations.contains(platformName) || mediations.contains("all");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getAppidMap(Map<String, Object> extras) {
        // Returns null when the key is absent, its value is null or empty, or the value is not a
        // Map. The unchecked cast does not check the types of the entries.
        Map<String, String> map = null;
        if (extras != null && extras.containsKey(MEDIATION_ID)) {
            try {
                map = (Map<String, String>) extras.get(MEDIATION_ID);
                return map == null || map.isEmpty() ? null : map;
            } catch (Throwable throwable) {
                LogUtil.e(TAG, "getAppidMap extras fail", throwable);
            }
        }

        return null;
    }

    public static @NonNull
    String getMediationsString(Map<String, Object> extras) {
        String mediations = "";
        if (extras != null && extras.containsKey(MEDIATION)) {
            try {
                // A value that is not a String throws ClassCastException. It is caught and logged,
                // and the method then falls back to an empty string.
                mediations = (String) extras.get(MEDIATION);

                return TextUtils.isEmpty(mediations) ? "" : mediations;

            } catch (Throwable throwable) {
                LogUtil.e(TAG, "getMediationsMap  fail", throwable);
            }
        }

        return "";
    }

    public static @NonNull
    String getFbPlacementsId(Map<String, Object> extras) {
        String fbPlacementsId = "";
        if (extras != null && extras.containsKey(FB_PLACEMENTS_ID)) {
            try {
                // Same rules as getMediationsString: an absent, null, empty or non-String value
                // gives an empty string.
                fbPlacementsId = (String) extras.get(FB_PLACEMENTS_ID);

                return TextUtils.isEmpty(fbPlacementsId) ? "" : fbPlacementsId;

            } catch (Throwable throwable) {
                LogUtil.e(TAG, "getMediationsMap  fail", throwable);
            }
        }

        return "";
    }

    public static MoPubView.MoPubAdSize getAdSize(BannerSize bannerSize) {
        // HEIGHT_50 is the default for any size not listed in the switch. A null bannerSize throws
        // when the switch reads it.
        MoPubView.MoPubAdSize adSize = MoPubView.MoPubAdSize.HEIGHT_50;
        switch (bannerSize) {
            case HEIGHT_SMALL:
                adSize = MoPubView.MoPubAdSize.HEIGHT_50;
                break;
            case HEIGHT_MEDIUM:
                adSize = MoPubView.MoPubAdSize.HEIGHT_90;
                break;
            case HEIGHT_LARGE:
                adSize = MoPubView.MoPubAdSize.HEIGHT_250;
                break;
        }

        return adSize;
    }

    public static AdError convertAdError(NativeErrorCode errorCode) {

        // Only NETWORK_NO_FILL becomes NoFill, and null gives AdLoadFail tagged "unknown". Any
        // other code becomes AdLoadFail with the code's string form appended directly after
        // "mopub:error".
        if (errorCode == null) {
            return AdError.AdLoadFail.extra("unknown");
        } else if (errorCode == NativeErrorCode.NETWORK_NO_FILL) {
            return AdError.NoFill;
        }

        return AdError.AdLoadFail.extra("mopub:error" + errorCode);
    }

    public static AdError convertAdError(MoPubErrorCode errorCode) {

        // Both no-fill codes map to NoFill, WARMUP to AdIsLoading and NETWORK_TIMEOUT to
        // NetworkError. Anything else becomes AdLoadFail tagged with the code's name.
        if (errorCode == null) {
            return AdError.AdLoadFail.extra("unknown");
        } else if (errorCode == MoPubErrorCode.NO_FILL || errorCode == MoPubErrorCode.NETWORK_NO_FILL) {
            return AdError.NoFill;
        } else if (errorCode == MoPubErrorCode.WARMUP) {
            return AdError.AdIsLoading;
        } else if (errorCode == MoPubErrorCode.NETWORK_TIMEOUT) {
            return AdError.NetworkError;
        }

        return AdError.AdLoadFail.extra("mopub:" + errorCode.toString());
    }

}
