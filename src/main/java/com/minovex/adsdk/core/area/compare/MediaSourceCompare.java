/*
 * Matches the media source stored in AdUserTagManager against a domain's media-source list, and
 * ranks domains with narrower lists first. Undecided cases pass to CampaignIdCompare.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.bridge.AdUserTagManager;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 渠道来源。由广告SDK接入方获取，存入 IAdUserTagManager。1: 优先级无 , media_source不为空,不限制版本
 */
public class MediaSourceCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new CampaignIdCompare();
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain) {
        // Stays true when the list is set but does not contain the user's media source, which ends
        // the chain as not matching.
        boolean result = true;
        if (null == domain.getMediaSources() || domain.getMediaSources().isEmpty()){
            // 没有配置，则走compare
            result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
        }else {
            // Membership uses List.contains, so the match is exact and case-sensitive.
            if(domain.getMediaSources().contains(AdUserTagManager.get().getAdUserTagData().getMediaSource())){
                result = getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, domain);
            }
        }
        return result;
    }

    @Override
    public boolean switchDomain(AdUserDomain domain, AdUserDomain domain2) {
        // An empty list counts as widest, so a domain with sources ranks ahead of one without,
        // e.g. [a] against null returns true.
        final int result = switchListDomain(domain.getMediaSources(), domain2.getMediaSources());
        if (IS_SAME_DOMAIN == result){
            return getNextPriorityAreaCompare().switchDomain(domain, domain2);
        }else {
            return IS_SMALLER_DOMAIN == result;
        }
    }
}
