/*
 * No shown getNextPriorityAreaCompare returns this class, so it heads the chain. It compares the
 * app version name against a domain's minimum version number and then passes on to CountryCompare.
 * In ranking, the domain with the higher minimum wins.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 最低支持版本号, 4: 优先级较小, 格式x.x.x
 */
public class MinVersionCompare extends AbsAreaCompare {

    /**
     * Dotted parts are weighted by powers of 1000 from the right: 1.2.3 gives 3 + 2*1000 +
     * 1*1000000 = 1002003, while 1.2 gives only 1002. A non-numeric part throws
     * NumberFormatException.
     */
    private int getVersionNum(String version) {
        String[] versionArray = version.split("\\.");
        int len = versionArray.length;
        int rest = 1;
        int num = 0;
        for (int i = len - 1; i >= 0; i--) {
            num += Integer.parseInt(versionArray[i]) * rest;
            rest *= 1000;
        }
        return num;
    }

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new CountryCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        boolean result;
        int versionNum = getVersionNum(parameter.getVersionName());
        // An app version below the configured minimum fails at once, without asking later rules.
        if (versionNum < domain.getMinVersionNumber()) {
            result = true;
        } else {
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        }

        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        final int versionNumA = domain.getMinVersionNumber();
        final int versionNumB = domain2.getMinVersionNumber();

        // A higher minimum means a narrower audience, so domain wins when its number is larger;
        // equal minimums go to CountryCompare.
        return versionNumA == versionNumB
                ? getNextPriorityAreaCompare().switchDomain(domain, domain2) : (versionNumA > versionNumB);
    }
}
