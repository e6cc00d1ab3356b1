/*
 * Checks the OS version from InitParameter against a domain's [min, max] range, with both ends
 * inclusive. It ranks a domain first when its range lies inside the other's. Undecided checks and
 * rankings continue with MaxRamCompare.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * OS版本, 2: 优先级大, 值为 range数组[最小值, 最大值]
 */
public class OsVersionCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new MaxRamCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        List<String> osVersions = domain.getOsVersions();
        boolean result = true;
        // No range, or a range without exactly two entries, means no OS limit, so the next rule
        // decides.
        if (osVersions == null || osVersions.size() != 2) {
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        } else {
            // 先检查大于 min, 若大于则再检查小于 max
            int osVersion = parameter.getOsVersion();
            int min = 0;
            int max = Integer.MAX_VALUE;

            // Empty bounds keep 0 and Integer.MAX_VALUE, and negative values are clamped back to
            // those defaults, e.g. ["-1","28"] becomes [0,28].
            if(!TextUtils.isEmpty(osVersions.get(0))){
                min = Integer.parseInt(osVersions.get(0));
            }
            if(min < 0){
                min = 0;
            }
            if(!TextUtils.isEmpty(osVersions.get(1))){
                max = Integer.parseInt(osVersions.get(1));
            }

            if(max < 0){
                max = Integer.MAX_VALUE;
            }

            // With ["21","28"], OS versions 21 to 28 continue down the chain and 29 returns true
            // at once.
            if (min > osVersion || max < osVersion) {
                result = true;
            } else {
                result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
            }

        }

        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        List<String> osVersions = domain.getOsVersions();
        List<String> osVersions2 = domain2.getOsVersions();

        final int minA = parseIntervalStartValue(osVersions);
        final int maxA = parseIntervalEndValue(osVersions);
        final int minB = parseIntervalStartValue(osVersions2);
        final int maxB = parseIntervalEndValue(osVersions2);

        // Identical intervals, including two unset ranges that both parse to [0, MAX_VALUE], are
        // left to the next rule.
        if (minA == minB && maxA == maxB) {
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }

        // A [21,30] against B [24,28] returns false so B ranks first; the reverse returns true.
        if (minA <= minB && maxA >= maxB) {
            // aList 数值范围大, 优先 bList
            return false;
        }

        if (minB <= minA && maxB >= maxA) {
            // bList 数值范围大, 优先 aList
            return true;
        }

        // Partly overlapping or disjoint ranges, e.g. [21,25] and [23,30], are not ranked by OS
        // version.
        return getNextPriorityAreaCompare().switchDomain(domain, domain2);
    }
}
