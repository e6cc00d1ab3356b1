/*
 * Holds one named group of ad units for a placement, sorted by descending priority when built, and
 * walks that order to pick the unit to try after a given one, skipping at most one unit whose
 * adapter failed to initialise.
 */
package com.minovex.adsdk.core;

import android.text.TextUtils;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.Collections;
import java.util.List;

public class AdGroup {
    private static final String TAG = "AdGroup";

    private String mGroupName;
    private String mPlacementId;
    private List<AdUnit> mAdUnits;

    public AdGroup(String groupName, String pid, List<AdUnit> adUnitList) {
        mGroupName = groupName;
        mPlacementId = pid;
        mAdUnits = adUnitList;

        // Sorts the caller's list in place, highest priority first, e.g. 3, 5, 1 become 5, 3, 1;
        // equal priorities keep their order because Collections.sort is stable.
        Collections.sort(mAdUnits, (o1, o2) -> {
            double sub = o1.getPriority() - o2.getPriority();
            if (sub > 0) {
                return -1;
            } else if (sub < 0) {
                return 1;
            }
            return 0;
        });

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "AdGroup construction AdUnit sort :");
            for (AdUnit adUnit : mAdUnits) {
                LogUtil.i(TAG, "adUnit  :" + adUnit.getPlatform()
                        + "  :  " + adUnit.getAdUnitId() + " priority :" + adUnit.getPriority());
            }
        }

    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }


    /**
     * get reverse next adUnit (sorted by priority)
     */
    public AdUnit reverseFindNextOne(String adUnitId) {
        // An empty or null id starts the search at the first unit.
        int index = 0;

        if (!TextUtils.isEmpty(adUnitId)) {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                return null;
            }

            index = mAdUnits.indexOf(adUnit);
            if (index < 0) {
                return null;
            }

            index += 1; // plus 1, move pointer to next

        }


        if (index >= mAdUnits.size()) { // out of bounds
            return null;
        }

        AdUnit next = mAdUnits.get(index);
        Adapter adapter = AdapterRepository.get().getLoadAdapter(next.getPlatform());
        if (AdapterRepository.get().isAdapterInitError(adapter)) {
            // Only one unit is skipped; if the following unit's adapter also failed to initialise,
            // that unit is still chosen.
            index += 1; // adapter init error
        }
        if (index >= mAdUnits.size()) { // out of bounds
            return null;
        }
        AdUnit adUnit = mAdUnits.get(index);
        adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // For units A, B, C and id A, B is picked, or C if B's adapter failed to initialise; when
        // the chosen unit's adapter cannot load, null is returned rather than a later unit.
        return !adapter.canLoad(adUnit.getAdUnitId()) ? null : adUnit;
    }
}
