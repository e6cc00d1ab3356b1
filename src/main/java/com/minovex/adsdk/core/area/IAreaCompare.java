package com.minovex.adsdk.core.area;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 地域配置解析
 */
public interface IAreaCompare {
    /**
     * @param parameter
     * @param domain
     * @return true: 配置和用户不匹配，需要切换domain; false: 继续下一优先级规则的compare
     */
    boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain domain);

    /**
     * 自定义的 domain 比较
     * @param aDomain
     * @param bDomain
     * @return aDomain 的优先级高, 则return true
     */
    boolean switchDomain(AdUserDomain aDomain, AdUserDomain bDomain);
}
