/*
 * Caches one adapter per platform in a map, creating a MaxAdapter the first time APPLOVINMAX is
 * asked for. It starts an adapter with the config's entry for that adapter's platform.
 * getLoadAdapter is synchronized, so two threads asking at the same time share one instance.
 */
package com.minovex.adsdk.repository;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.parse.AdConfig;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * One adapter per network, made on first use. AppLovin MAX is the one network with an adapter in
 * this version.
 */
public class AdapterRepository {
    private static final AdapterRepository sInstance = new AdapterRepository();

    private final Map<Platform, Adapter> mAdapterMap = new HashMap<>();

    public static AdapterRepository get() {
        return sInstance;
    }

    public synchronized Adapter getLoadAdapter(Platform platform) {
        Adapter adapter = mAdapterMap.get(platform);
        // No other platform is ever created, so any other platform gives null, which
        // MediationManager treats as having no adapter.
        if (adapter == null && platform == Platform.APPLOVINMAX) {
            adapter = new MaxAdapter();
            mAdapterMap.put(platform, adapter);
        }
        return adapter;
    }

    /**
     * Starts the adapter's SDK, once, with the config's network entry for it.
     */
    public void doInitAdapter(Adapter adapter) {
        AdConfig.PlatformConfig config = DataRepository.get().getPlatformConfig(adapter.getPlatform());
        // Without a config entry for the platform, the adapter gets an empty app id and null
        // params. The entry's toMap supplies the network parameters otherwise.
        adapter.init(AppStatus.getInstance().getApplication(), config == null ? "" : config.mAppId,
                config == null ? null : config.toMap());
    }
}
