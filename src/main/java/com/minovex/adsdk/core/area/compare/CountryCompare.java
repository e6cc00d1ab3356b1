/*
 * Matches the user's country from InitParameter against a domain's country list, ignoring case. It
 * ranks domains with narrower country lists first, and defers to DeviceCompare otherwise.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 用户所在国家，由广告SDK接入方获取，存入参数, 5: 优先级高, value: 国家列表
 */
public class CountryCompare extends AbsAreaCompare {
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new DeviceCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        // result first records whether any listed country matched, and is then reused for the rest
        // of the chain's answer.
        boolean result = false;
        if (null == domain.getCountries() || domain.getCountries().isEmpty()){
            // 没有配置，则走compare
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        }else {
            for (String country : domain.getCountries()) {
                // Null entries are skipped, e.g. the list [us, null] matches the country US.
                if(country != null && country.equalsIgnoreCase(parameter.getCountry())){
                    result = true;
                    break;
                }
            }
            if (result){
                result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
            } else {
                // No listed country matched, so the domain does not fit this user.
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        // switchListDomain compares the raw lists case-sensitively, so [US] and [us] do not
        // contain each other and fall to the next rule.
        final int result = switchListDomain(domain.getCountries(), domain2.getCountries());
        if (IS_SAME_DOMAIN == result){
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }else {
            return IS_SMALLER_DOMAIN == result;
        }
    }
}
