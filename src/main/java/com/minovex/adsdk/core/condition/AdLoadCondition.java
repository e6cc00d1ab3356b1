/*
 * Decides whether a placement's ad units should be loaded. isCanAutoload weighs network state
 * against what is already cached. isLowerPriceAdUnit and needFilter skip loads that cannot beat
 * the cached unit's ecpm. A static map of start times lets getLoadDuration measure how long a load
 * has run. Scheduling and "once filled" marks are delegated to the PlacementAdUnit.
 */
package com.minovex.adsdk.core.condition;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.utils.BiddingUtils;
import com.minovex.adsdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来存储load相关的限制条件
 */
public class AdLoadCondition extends BaseAdCondition {

    private static final String TAG = "ADSDK.AdLoadCondition";

    //各adUnit的load开始时间
    private static final Map<String, Long> mLoadTimeMap = new HashMap<>();

    public AdLoadCondition(PlacementAdUnit placementAdUnit) {
        super(placementAdUnit);
    }


    public long getLoadDuration(String adUnitId) {
        if (mLoadTimeMap.containsKey(adUnitId)) {
            // Milliseconds since the latest loadStartTime for this id; an id that was never
            // started gives 0.
            return System.currentTimeMillis() - mLoadTimeMap.get(adUnitId);
        }

        return 0;

    }

    /**
     * 例行Auto Load对成功后是否需要再次load的检查
     */
    public boolean isCanAutoload() {
        List<AdUnit> adUnits = getPlacementAdUnit().getAdUnits();

        boolean isNetWorkConnected = NetworkUtil.isNetWorkConnected(AppStatus.getInstance().getApplication());

        // For banners, any non-bidding unit valid in cache blocks autoload, and bidding units are
        // ignored. Otherwise the result is network connectivity.
        if (getPlacementAdUnit().getAdType() == AdType.BANNER) {
            for (AdUnit adUnit : adUnits) {
                Adapter adapter = getLoadAdapter(adUnit);
                if (!BiddingUtils.isBiddingNetwork(adUnit)) {
                    if (adapter.isValidInCache(adUnit.getAdUnitId())) {
                        return false;
                    }
                }
            }

            return isNetWorkConnected;
        } else {
            // Non-banner types check only the first unit, so the list must be non-empty or get(0)
            // throws. Autoload runs only if that unit is not cached and the network is up.
            AdUnit adUnit = adUnits.get(0);
            boolean isCanLoadAdUnit = false;
            Adapter adapter = getLoadAdapter(adUnit);
            isCanLoadAdUnit = !adapter.isValidInCache(adUnit.getAdUnitId()) && isNetWorkConnected;
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "checkAutoLoad for abTest " +
                        " canLoad: " + isCanLoadAdUnit + (isCanLoadAdUnit ? "，highestPriceAdUnit is not valid" : "highestPriceAdUnit is valid，adUnitId：" + adUnit.getAdUnitId() + " price：" + adUnit.getEcpm())
                );
            }
            return isCanLoadAdUnit;
        }
    }

    /**
     * 根据ecpm比较待加载的adUnit价格是否不高于缓存中有效的adUnit
     */
    public boolean isLowerPriceAdUnit(final AdUnit validInCacheAdUnit, final AdUnit willLoadAdUnit) {
        // No cached rival means the load should go ahead, so the result is false.
        if (validInCacheAdUnit == null) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "check isLowerPriceAdUnit validInCacheAdUnit adUnit is null，need load：" + willLoadAdUnit.getAdUnitId() + "  Price :" + willLoadAdUnit.getEcpm());
            }

            return false;
        }

        //需要重新请求的竞价广告直接去请求
        if (BiddingUtils.isNeedReLoadNetwork(willLoadAdUnit)) {

            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "check isLowerPriceAdUnit willLoadAdUnit isBidding need load: " + willLoadAdUnit.getAdUnitId() +
                        "  lastPrice :" + willLoadAdUnit.getEcpm());
            }

            return false;
        }

        // Equal ecpm counts as not higher: 2.0 against a cached 2.0 gives true.
        boolean isNotHigherPrice = willLoadAdUnit.getEcpm() <= validInCacheAdUnit.getEcpm();
        if (!isNotHigherPrice) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "check isLowerPriceAdUnit willLoadAdUnit price isHigher need load: " + willLoadAdUnit.getAdUnitId() + "  Price :" + willLoadAdUnit.getEcpm() +
                        " , getValidCacheAdUnit adUnitId : " + validInCacheAdUnit.getAdUnitId() + "  price :" + validInCacheAdUnit.getEcpm());
            }

        }
        return isNotHigherPrice;
    }

    public void loadStartTime(AdUnit adUnit) {
        // Overwrites any earlier start time for the same id, so durations measure the latest load.
        mLoadTimeMap.put(adUnit.getAdUnitId(), System.currentTimeMillis());
    }


    public void markGroupOnceFilled(AdUnit adUnit) {
        getPlacementAdUnit().markGroupOnceFilled(adUnit);
    }

    public boolean needFilter(AdUnit validInCacheAdUnit, AdUnit willLoadAdUnit) {

        // Filters only for non-banner placements whose group has filled once, and when the new
        // unit's price is not higher. Example: cached 3.0, non-reload unit at 2.5, group filled,
        // gives true. Banners are never filtered.
        return (getPlacementAdUnit().getAdType() != AdType.BANNER
                && getPlacementAdUnit().isGroupOnceFilled(willLoadAdUnit)) && isLowerPriceAdUnit(validInCacheAdUnit, willLoadAdUnit);

    }

    public List<AdUnit> scheduleAdUnits() {
        return getPlacementAdUnit().scheduleAdUnits();
    }

    public List<AdUnit> scheduleAdUnits(String adUnitId) {
        return getPlacementAdUnit().scheduleAdUnits(adUnitId);
    }

}
