/*
 * Supplies the ad-specific processors: each call builds a new AdLocalConfigProcessor or
 * AdRemoteConfigProcessor around the given InitParameter, so callers get a fresh instance rather
 * than a shared one.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.local.AdLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.AdRemoteConfigProcessor;

public class AdConfigProcessorFactory extends AbsConfigProcessorFactory {

    /**
     * 本地文件 处理器
     *
     * @param initParameter 初始化参数
     * @return 本地文件处理器
     */
    @Override
    public AbsLocalConfigProcessor createLocalProcessor(InitParameter initParameter) {
        // No instance is cached, so two calls give two processors that each keep their own
        // checked-config state.
        return new AdLocalConfigProcessor(initParameter);
    }

    /**
     * 远程文件 处理器
     *
     * @param initParameter 初始化参数
     * @return 远程文件处理器
     */
    @Override
    public AbsRemoteConfigProcessor createRemoteProcessor(InitParameter initParameter) {
        return new AdRemoteConfigProcessor(initParameter);
    }
}
