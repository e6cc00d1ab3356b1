/*
 * Keeps a process-wide record of ad platforms that must not be used, either everywhere or for one
 * placement and ad unit pair, and answers whether a platform is still allowed. The add methods
 * create their registries on first use and the isValidPlatform overloads read them, treating
 * anything not registered, or any query with a null or empty argument, as allowed. Entries are
 * only added; nothing here removes them.
 */
package com.minovex.adsdk;

import android.text.TextUtils;

import com.minovex.adsdk.common.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdDisableManager {
    /**
     * Volatile so that the double-checked lock in getInstance hands out a fully built instance.
     */
    private static volatile AdDisableManager sAdDisableManager;

    /**
     * Platforms disabled for every placement; null until the first addDisablePlatform(Platform...)
     * call.
     */
    private List<Platform> mDisablePlatformList;
    /**
     * Disabled platforms keyed by the placement id joined directly to the ad unit id, e.g. "p1"
     * and "u2" give the key "p1u2".
     */
    private Map<String, List<Platform>> mDisablePlatformMap;

    private AdDisableManager() {
    }

    public static AdDisableManager getInstance() {
        if (sAdDisableManager == null) {
            synchronized (AdDisableManager.class) {
                if (sAdDisableManager == null) {
                    sAdDisableManager = new AdDisableManager();
                }
            }
        }
        return sAdDisableManager;
    }


    public void addDisablePlatform(Platform... platforms) {
        if (platforms == null || platforms.length == 0) {
            throw new NullPointerException("addDisablePlatform method parameter cannot be empty or null");
        }

        if (mDisablePlatformList == null) {
            mDisablePlatformList = new ArrayList<>();
        }
        // Repeated platforms are kept as duplicates, which the contains check in isValidPlatform
        // does not mind.
        List<Platform> _platforms = new ArrayList<>(Arrays.asList(platforms));
        mDisablePlatformList.addAll(_platforms);
    }

    public boolean isValidPlatform(Platform platform) {
        if (platform != null && mDisablePlatformList != null) {
            return !mDisablePlatformList.contains(platform);
        }
        return true;
    }


    public boolean isValidPlatform(String pid, String adUnitId, Platform platform) {

        if (mDisablePlatformMap != null &&
                !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(adUnitId) && platform != null) {

            String key = pid + adUnitId;
            if (!mDisablePlatformMap.containsKey(key)) {
                return true;
            }

            List<Platform> _disablePlatformList = mDisablePlatformMap.get(key);

            return !_disablePlatformList.contains(platform);
        }

        return true;
    }

    /**
     * Disable the given platforms for the placementId and adUnitId pair
     */
    public void addDisablePlatform(String pid, String adUnitId, Platform... platforms) {

        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(adUnitId) ||
                platforms == null || platforms.length == 0) {
            throw new NullPointerException("addDisablePlatform method parameter cannot be empty or null");
        }

        if (mDisablePlatformMap == null) {
            mDisablePlatformMap = new HashMap<>();
        }

        String key = pid + adUnitId;

        // Copied out of the fixed-size Arrays.asList view because this list may become the map
        // value, and later calls for the same key addAll into it.
        List<Platform> _platforms = new ArrayList<>(Arrays.asList(platforms));
        if (mDisablePlatformMap.containsKey(key)) {
            mDisablePlatformMap.get(key).addAll(_platforms);
        } else {
            mDisablePlatformMap.put(key, _platforms);
        }
    }

}
