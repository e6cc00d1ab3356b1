/*
 * Checks a domain's advertising-ID requirement against whether the device has a GAID, and ranks
 * domains that set a requirement ahead of unrestricted ones. The values yes and no require the ID
 * to be present or absent, while empty or all leave it unrestricted. Passing checks continue with
 * MediaSourceCompare.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 是否使用广告标识符(IDFA), 1:优先级最低, 值为 all 默认是有
 */
public class AdvertisingIdCompare extends AbsAreaCompare {
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new MediaSourceCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        // The GAID is read on every call, even when the setting is unrestricted and the value goes
        // unused.
        String gaid = AdGaid.getInstance().getGaid(parameter.getContext());
        // Starts as not matching, so yes without a GAID, no with one, or any other value ends the
        // chain with true.
        boolean result = true;
        if (TextUtils.isEmpty(domain.getHasAdIdentify()) || "all".equalsIgnoreCase(domain.getHasAdIdentify())) {
            // 没有配置，则走compare
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        } else {
            // Values are compared ignoring case, so YES behaves like yes.
            if ("yes".equalsIgnoreCase(domain.getHasAdIdentify())) {
                if (!TextUtils.isEmpty(gaid)) {
                    result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
                }
            } else if ("no".equalsIgnoreCase(domain.getHasAdIdentify())) {
                if (TextUtils.isEmpty(gaid)) {
                    result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
                }
            }
        }
        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        String advertisingId = domain.getHasAdIdentify();
        String advertisingId2 = domain2.getHasAdIdentify();

        final boolean advId;
        // advId is true when the first domain is unrestricted (empty or all) and false when it
        // names a requirement.
        if (!"all".equalsIgnoreCase(advertisingId) && !TextUtils.isEmpty(advertisingId)) {
            advId = false;

        } else {
            advId = true;
        }

        final boolean advId2;
        if (!"all".equalsIgnoreCase(advertisingId2) && !TextUtils.isEmpty(advertisingId2)) {
            advId2 = false;
        } else {
            advId2 = true;
        }

        // A restricted domain outranks an unrestricted one: with domain unrestricted and domain2
        // set to yes this returns false, and the reverse returns true; equal status defers to the
        // next rule.
        if (advId && advId2) {
            // 这两个domain都未配置 AdvertisingId(IDFA)
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        } else if (advId) {
            // adId 比较大
            return false;
        } else if (advId2) {
            // adId2 比较大
            return true;
        } else {
            // 都配置了 AdvertisingId(IDFA)
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }
    }
}
