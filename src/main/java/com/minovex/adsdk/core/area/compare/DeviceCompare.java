/*
 * Matches a domain's device category against the device type given in InitParameter. It ranks
 * domains that name a category ahead of ones left empty or set to all. Matching configs continue
 * with OsVersionCompare.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 设备类型, 2: 优先级比版本号小, 值为phone、pad, 也可为空(指所有类型)
 */
public class DeviceCompare extends AbsAreaCompare {
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new OsVersionCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        // Empty or all means any device, so the check passes straight to the next rule.
        if (TextUtils.isEmpty(domain.getDeviceCategory()) || "all".equalsIgnoreCase(domain.getDeviceCategory())) {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        } else {
            // The comparison ignores case, e.g. Pad matches pad; a mismatch ends the chain as not
            // matching.
            if (!domain.getDeviceCategory().equalsIgnoreCase(parameter.getDevice())) {
                return true;
            }
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        }

    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        String deviceCategory = domain.getDeviceCategory();
        String deviceCategory2 = domain2.getDeviceCategory();

        final boolean deviceCa;
        // deviceCa is true when the first domain accepts every device type.
        if (!"all".equalsIgnoreCase(deviceCategory) && !TextUtils.isEmpty(deviceCategory)) {
            deviceCa = false;

        } else {
            deviceCa = true;
        }

        final boolean deviceCa2;
        if (!"all".equalsIgnoreCase(deviceCategory2) && !TextUtils.isEmpty(deviceCategory2)) {
            deviceCa2 = false;
        } else {
            deviceCa2 = true;
        }

        // A domain with a specific category outranks an unrestricted one. Two specific categories,
        // even different ones like phone and pad, are not ranked here and go to the next rule.
        if (deviceCa && deviceCa2) {
            // 这两个domain都未配置 deviceCategory
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        } else if (deviceCa) {
            // deviceCa 比较大
            return false;
        } else if (deviceCa2) {
            // deviceCa2 比较大
            return true;
        } else {
            // 都配置了 deviceCategory
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }

    }
}
