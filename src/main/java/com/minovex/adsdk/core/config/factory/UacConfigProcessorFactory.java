/*
 * Provides the UAC pair of config processors, a local one and a remote one, each built from the
 * same InitParameter. Both read the local UAC file path from that parameter, so what the remote
 * processor saves is what the local one later loads.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.local.UacLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.UacRemoteConfigProcessor;

public class UacConfigProcessorFactory extends AbsConfigProcessorFactory {

    @Override
    public AbsLocalConfigProcessor createLocalProcessor(InitParameter initParameter) {
        return new UacLocalConfigProcessor(initParameter);
    }

    @Override
    public AbsRemoteConfigProcessor createRemoteProcessor(InitParameter initParameter) {
        return new UacRemoteConfigProcessor(initParameter);
    }
}
