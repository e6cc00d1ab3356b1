/*
 * Picks an ad unit to use for a placement by scanning the placement's ordered ad units and taking
 * the first one that passes. getValidCacheAdUnit checks only the loading adapter's cache. The show
 * path also requires the AB platform filter and adapter validity. When reached through the public
 * getValidShowAdUnit(), it tells remote-bidding adapters who won: the chosen unit gets a win, and
 * every later remote-bidding unit gets a loss. isReady runs the same scan without bidding notices
 * and can report a readiness stat. Adapters are looked up from the repository by each unit's
 * platform.
 */
package com.minovex.adsdk.core.condition;

import com.minovex.adsdk.AdDisableManager;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.utils.BiddingUtils;

import java.util.List;

/**
 * 管理有效的可展示的AdUnit，以及剔除非法的AdUnit,主要负责cache的判断和展示是的筛选，两者之间的
 * 逻辑有区别
 */
public class AdCacheCondition extends BaseAdCondition {
    private static final String TAG = "ADSDK.AdCacheCondition";

    public AdCacheCondition(PlacementAdUnit placementAdUnit) {
        super(placementAdUnit);
    }


    /**
     * 根据AB对平台进行过滤
     */
    private boolean isValidPlatform(AdUnit adUnit) {
        // The position is looked up by this condition's placement id, while the check itself
        // passes the unit's own placement id and platform.
        final String position = StatsIdStore.get().getPosition(getPlacementId());
        final AdDisableManager disableManager = AdDisableManager.getInstance();
        return disableManager.isValidPlatform(adUnit.getPlacementId(),
                position,
                adUnit.getPlatform());
    }

    /**
     * 通知竞价结果：用来show的adUnit竞价成功，排在它之后的竞价adUnit均竞价失败
     *
     * @param showAdUnitIndex 当前用来show的位置
     */
    private void notifyBiddingResult(int showAdUnitIndex, List<AdUnit> adUnits) {
        // showAdUnitIndex must be within range of the same list that was scanned.
        long startNotify = System.currentTimeMillis();

        // The index must point into the same list that was scanned; units before it are never
        // notified.
        AdUnit showedAdUnit = adUnits.get(showAdUnitIndex);
        if (BiddingUtils.isRemoteBiddingNetwork(showedAdUnit)) {
            Adapter adapter = getLoadAdapter(showedAdUnit);
            // The winner is told true, with no rival platform and -1 in the price slot.
            adapter.setBiddingResult(showedAdUnit.getAdUnitId(), true, null, -1);
        }

        // Only units after the winner get a loss, carrying the winner's platform and ecpm. For
        // example, a winner at index 1 in a list of 4 notifies indices 2 and 3, when they are
        // remote bidding.
        for (int i = showAdUnitIndex + 1; i < adUnits.size(); i++) {
            AdUnit loadAdUnit = adUnits.get(i);
            if (BiddingUtils.isRemoteBiddingNetwork(loadAdUnit)) {
                getLoadAdapter(loadAdUnit)
                        .setBiddingResult(loadAdUnit.getAdUnitId(), false, showedAdUnit.getPlatform(), showedAdUnit.getEcpm());
            }
        }

        if (LogUtil.isShowLog()) {
            // Math.abs keeps the logged cost non-negative if the wall clock steps backwards.
            long costNotify = Math.abs(System.currentTimeMillis() - startNotify);
            LogUtil.i(TAG, "notifyBiddingResult cost : " + costNotify);
        }

    }

    /**
     * 查找第一个缓存有效的adUnit
     *
     * @return 缓存有效的adUnit，没有则为null
     */
    public AdUnit getValidCacheAdUnit() {
        List<AdUnit> adUnits = getPlacementAdUnit().getAdUnits();
        // List order decides the result, and the first cached unit wins. No AB platform filter is
        // applied here, unlike the show path.
        for (AdUnit adUnit : adUnits) {
            Adapter adapter = getLoadAdapter(adUnit);
            if (adapter.isValidInCache(adUnit.getAdUnitId())) {
                return adUnit;
            }
        }
        return null;
    }


    /**
     * @return 可展示的adUnit，如果为空说明没有可展示的广告
     */
    public AdUnit getValidShowAdUnit() {
        // The public show path sends bidding results once a unit is found.
        return getValidShowAdUnit(true);
    }


    /**
     * 当前位置广告是否准备完全，true,有可用的Ad展示位.false,没有可用的Ad
     */
    public AdUnit isReady(boolean reportStats) {
        // Passes false so that a readiness check never sends bidding results.
        AdUnit adUnit = getValidShowAdUnit(false);
        boolean statsHit = true;
        if (adUnit == null) {
            statsHit = false;
        }
        if (reportStats) {
            // On a miss, the stat uses this condition's placement id and a null unit id.
            Stats.statsADReady(statsHit ? adUnit.getPlacementId() : getPlacementId(),
                    statsHit ? adUnit.getAdUnitId() : null, statsHit);
        }

        return adUnit;

    }

    /**
     * @param isCache 为true时找到可展示的adUnit后通知竞价结果
     */
    private AdUnit getValidShowAdUnit(boolean isCache) {
        List<AdUnit> adUnits = getPlacementAdUnit().getAdUnits();

        // Counts the units rejected so far, so it always equals the position of the unit under
        // test in the for-each loop.
        int showAdUnitIndex = 0;
        for (AdUnit adUnit : adUnits) {
            Adapter adapter = getLoadAdapter(adUnit);
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "show adUnit : " + adUnit.getAdUnitId() + "  isValid :" + adapter.isValid(adUnit.getAdUnitId()));
            }
            // Both the AB platform filter and adapter validity must pass. The first unit in list
            // order that passes both is returned.
            if (isValidPlatform(adUnit) && adapter.isValid(adUnit.getAdUnitId())) {
                if (isCache) {
                    notifyBiddingResult(showAdUnitIndex, adUnits);
                }
                return adUnit;
            }

            showAdUnitIndex++;
        }

        return null;
    }

}
