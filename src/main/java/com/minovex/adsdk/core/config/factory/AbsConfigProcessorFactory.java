/*
 * Declares the factory contract for building the two config processors, one for local or bundled
 * ad config and one for remote config, each built from the same InitParameter.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;

public abstract class AbsConfigProcessorFactory {

    public abstract AbsLocalConfigProcessor createLocalProcessor(InitParameter initParameter);

    /**
     * 远程文件 处理器
     * @param initParameter 初始化参数
     * @return 远程文件处理器
     */
    public abstract AbsRemoteConfigProcessor createRemoteProcessor(InitParameter initParameter);
}
