/*
 * Last rule in the chain: it checks the user's living days from DataRepository against a domain's
 * [min, max] range and ranks domains by interval containment. Its getNextPriorityAreaCompare
 * returns null and neither method delegates, so every call ends here.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * 生存日, 2: 优先级无, 值为 range数组[最小值, 最大值]
 */
public class LivingDaysCompare extends AbsAreaCompare {
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return null;
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        List<String> registerDays = domain.getLivingDays();
        boolean result = true;
        // Unlike the earlier range rules, a missing range or one without exactly two entries
        // leaves result true, so the whole chain reports not matching.
        if (registerDays == null || registerDays.size() != 2) {
            // 没有配置，则视为不匹配
        } else {
            // 先检查大于 min startTime, 若大于则再检查小于 max startTime
            int startDays = DataRepository.get().getLivingDays();
            int min = 0;
            int max = Integer.MAX_VALUE;

            // An empty bound keeps its open default; a non-numeric bound makes Integer.parseInt
            // throw NumberFormatException out of this method.
            if(!TextUtils.isEmpty(registerDays.get(0))){
                min = Integer.parseInt(registerDays.get(0));
            }
            if(min < 0){
                min = 0;
            }
            if(!TextUtils.isEmpty(registerDays.get(1))){
                max = Integer.parseInt(registerDays.get(1));
            }
            if(max < 0){
                max = Integer.MAX_VALUE;
            }
            // Both ends are inclusive: with ["3","7"], living days 3 through 7 give false
            // (matching) and 8 gives true.
            if( min <= startDays && max >= startDays ){
                result = false;
            }
        }

        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        List<String> livingDays = domain.getLivingDays();
        List<String> livingDays2 = domain2.getLivingDays();
        final int minA = parseIntervalStartValue(livingDays);
        final int maxA = parseIntervalEndValue(livingDays);
        final int minB = parseIntervalStartValue(livingDays2);
        final int maxB = parseIntervalEndValue(livingDays2);

        if (minA == minB && minA == maxB) {
            return false;
        }

        // A wider or equal interval loses: A [0,30] against B [3,7] returns false, and identical
        // intervals also return false here.
        if (minA <= minB && maxA >= maxB) {
            return false;
        }

        // Overlapping or disjoint intervals, such as [0,5] and [3,9], return false because no
        // further rule follows.
        return minB <= minA && maxB >= maxA;
    }
}
