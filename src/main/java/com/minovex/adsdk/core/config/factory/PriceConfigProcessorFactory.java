/*
 * Supplies the price-config pair of processors: a local and a remote processor, each built from
 * the given InitParameter. Each call constructs a new processor, so the two are independent
 * objects, with nothing cached in the factory.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.local.PriceLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.PriceRemoteConfigProcessor;

/**
 * Price价格配置生产的生产工厂
 */

public class PriceConfigProcessorFactory extends AbsConfigProcessorFactory {
    @Override
    public AbsLocalConfigProcessor createLocalProcessor(InitParameter initParameter) {
        return new PriceLocalConfigProcessor(initParameter);
    }

    @Override
    public AbsRemoteConfigProcessor createRemoteProcessor(InitParameter initParameter) {
        return new PriceRemoteConfigProcessor(initParameter);
    }
}
