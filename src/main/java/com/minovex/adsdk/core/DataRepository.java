/*
 * Holds the parsed ad config as a singleton. init builds maps from placement id to PlacementAdUnit
 * and from ad unit id to AdUnit, and the getters look entries up there. Host settings such as
 * banner sizes and native layouts are kept by placement id apart from the config, so a new config
 * does not clear them. The config state is guarded by the instance lock, while the first-open time
 * lives in shared preferences.
 */
package com.minovex.adsdk.core;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.SharedPreferencesUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.parse.AdConfig;
import com.minovex.adsdk.utils.DateUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK knows of this install and its ad config: the config's placements and ad units, and
 * the host's per-placement settings.
 */
public class DataRepository {
    private static final String FIRST_OPEN_TIME_KEY = "adsdk_first_open_time";

    private static final DataRepository sInstance = new DataRepository();

    /**
     * Null until the first successful init; getABTestTag and getPlatformConfig check for that,
     * getMediation does not.
     */
    private AdConfig mAdConfig;
    private Map<String, PlacementAdUnit> mPlacementAdUnitMap = new HashMap<>();
    private Map<String, AdUnit> mAdUnitMap = new HashMap<>();
    private final Map<String, BannerSize> mBannerSizeMap = new HashMap<>();
    private final Map<String, Integer> mLayoutResIdMap = new HashMap<>();

    public static DataRepository get() {
        return sInstance;
    }

    /**
     * Parses the config; one that does not parse throws and leaves the current one in place.
     */
    public synchronized void init(AdConfigResult config) throws JSONException {
        // Everything is built into local maps, and the three fields are swapped only after parsing
        // and building succeed, so readers never see half a config. A placement type with no
        // AdType also throws before any field changes. A repeated placement id or ad unit id keeps
        // the last entry.
        AdConfig adConfig = AdConfig.fromString(config.getConfig());
        Map<String, PlacementAdUnit> placementAdUnitMap = new HashMap<>();
        Map<String, AdUnit> adUnitMap = new HashMap<>();
        for (AdConfig.PlacementConfig placementConfig : adConfig.mPlacementConfigs) {
            PlacementAdUnit placementAdUnit = new PlacementAdUnit(placementConfig);
            placementAdUnitMap.put(placementAdUnit.getPlacementId(), placementAdUnit);
            for (AdUnit adUnit : placementAdUnit.getAdUnits()) {
                adUnitMap.put(adUnit.getAdUnitId(), adUnit);
            }
        }
        mAdConfig = adConfig;
        mPlacementAdUnitMap = placementAdUnitMap;
        mAdUnitMap = adUnitMap;
    }

    /**
     * The mediation network: the network of the config's ad units, which the checks allow to be
     * AppLovin MAX only.
     */
    public synchronized String getMediation() {
        // Needs init to have run with at least one placement holding at least one unit; otherwise
        // this throws.
        return mAdConfig.mPlacementConfigs.get(0).mOptionAdUnitsConfigs.get(0).adUnitPlatform;
    }

    public synchronized String getABTestTag() {
        return mAdConfig == null ? null : mAdConfig.mABTestTag;
    }

    /**
     * The config's entry for a network, null when it has none.
     */
    public synchronized AdConfig.PlatformConfig getPlatformConfig(String platform) {
        if (mAdConfig != null) {
            for (AdConfig.PlatformConfig platformConfig : mAdConfig.mPlatformConfigs) {
                // platform must not be null, since it is the receiver of equals. The first entry
                // whose name matches exactly, case included, wins.
                if (platform.equals(platformConfig.mPlatform)) {
                    return platformConfig;
                }
            }
        }
        return null;
    }

    /**
     * Null before a config is there, or for a placement it does not have.
     */
    public synchronized PlacementAdUnit getPlacementAdUnit(String placementId) {
        return mPlacementAdUnitMap.get(placementId);
    }

    public synchronized AdUnit getAdUnit(String adUnitId) {
        return mAdUnitMap.get(adUnitId);
    }

    public synchronized void setBannerSize(String placementId, BannerSize bannerSize) {
        mBannerSizeMap.put(placementId, bannerSize);
    }

    /**
     * Null when the host set none.
     */
    public synchronized BannerSize getBannerSize(String placementId) {
        return mBannerSizeMap.get(placementId);
    }

    /**
     * The host's layout for the placement's native ads.
     */
    public synchronized void setLayoutResId(String placementId, int layoutResId) {
        mLayoutResIdMap.put(placementId, layoutResId);
    }

    /**
     * When the SDK first asked on this install, in ms; stored then, so it stays the same.
     */
    public long getFirstOpenTime() {
        Application application = AppStatus.getInstance().getApplication();
        // Without the application nothing can be stored, so each call returns its own current time
        // and none is kept.
        long now = System.currentTimeMillis();
        if (application == null) {
            return now;
        }
        String stored = SharedPreferencesUtils.getString(application, FIRST_OPEN_TIME_KEY, "");
        // A missing or empty value means no earlier call stored one, so now is saved as text and
        // becomes the fixed answer.
        if (TextUtils.isEmpty(stored)) {
            SharedPreferencesUtils.setString(application, FIRST_OPEN_TIME_KEY, String.valueOf(now));
            return now;
        }
        // The value was written with String.valueOf of a long, so it parses back to the same
        // number.
        return Long.parseLong(stored);
    }

    /**
     * Days since the first open: 0 on its day.
     */
    public int getLivingDays() {
        return DateUtils.calculateInstallDay(getFirstOpenTime());
    }
}
