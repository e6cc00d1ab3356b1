/*
 * A process-wide singleton that records which mediation platform the config named and drives its
 * adapter in two steps. initAdMediation records the platform and creates the adapter, and
 * initMediationAdapter later starts the adapter's SDK.
 */
package com.minovex.adsdk.core.mediation;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.repository.AdapterRepository;

/**
 * The config's mediation network: its adapter is made at init, so that it follows the host's
 * activities from then on, and its SDK is started once the SDK's start no longer waits.
 */
public class MediationManager {
    private static final MediationManager sInstance = new MediationManager();

    private Platform mMediation = Platform.UNKNOWN;

    public static MediationManager get() {
        return sInstance;
    }

    public void initAdMediation(String mediation) {
        mMediation = Platform.fromStr(mediation);
        AdapterRepository.get().getLoadAdapter(mMediation);
    }

    public void initMediationAdapter() {
        // Before initAdMediation, or for a platform without an adapter, getLoadAdapter gives null,
        // so this step does nothing.
        Adapter adapter = AdapterRepository.get().getLoadAdapter(mMediation);
        if (adapter != null) {
            AdapterRepository.get().doInitAdapter(adapter);
        }
    }
}
