/*
 * Checks the device RAM reported by InitParameter against a domain's [min, max] range, and ranks
 * domains by which range is narrower. When this rule does not decide, both paths continue with
 * AdvertisingIdCompare.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * 运存RAM, 2: 优先级比OsVersion小, 值为 range数组[最小值, 最大值]
 */
public class MaxRamCompare extends AbsAreaCompare {
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new AdvertisingIdCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        List<String> rams = domain.getRams();
        boolean result = true;
        // A missing range or one without exactly two entries is treated as unrestricted.
        if (rams == null || rams.size() != 2) {
            // 没有配置，则走compare
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        } else {
            // RAM is a double but the bounds are parsed as ints, so a bound like 1.5 makes
            // Integer.parseInt throw NumberFormatException.
            double ram = parameter.getRam();
            int min = 0;
            int max = Integer.MAX_VALUE;

            if (!TextUtils.isEmpty(rams.get(0))) {
                min = Integer.parseInt(rams.get(0));
            }
            if (min < 0) {
                min = 0;
            }

            if (!TextUtils.isEmpty(rams.get(1))) {
                max = Integer.parseInt(rams.get(1));
            }
            if (max < 0) {
                max = Integer.MAX_VALUE;
            }

            // Bounds that end up as 0 and Integer.MAX_VALUE, such as ["",""] or ["0","-1"], mean
            // no limit and skip the range test.
            if (min == 0 && max == Integer.MAX_VALUE) {
                result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
            } else {
                // The lower bound is exclusive and the upper inclusive: with ["2","4"], RAM 4.0
                // passes, while RAM 2.0 fails and leaves result true.
                if (min < ram && max >= ram) {
                    result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
                }
            }
        }

        return result;
    }


    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        List<String> rams = domain.getRams();
        List<String> rams2 = domain2.getRams();

        // The parseInterval helpers read the first two entries without checking the size, so a
        // single-entry list gives [value, MAX_VALUE].
        final int minA = parseIntervalStartValue(rams);
        final int maxA = parseIntervalEndValue(rams);
        final int minB = parseIntervalStartValue(rams2);
        final int maxB = parseIntervalEndValue(rams2);

        if (minA == minB && maxA == maxB) {
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }

        // Containment decides: A [2,8] against B [4,6] returns false so B ranks first, while
        // partial overlaps like [2,6] and [4,8] defer to the next rule.
        if (minA <= minB && maxA >= maxB) {
            // aList 数值范围大, 优先 bList
            return false;
        }

        if (minB <= minA && maxB >= maxA) {
            // bList 数值范围大, 优先 aList
            return true;
        }

        return getNextPriorityAreaCompare().switchDomain(domain, domain2);
    }
}
