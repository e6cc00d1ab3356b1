/*
 * Runs two config pipelines, each from a factory that makes a local and a remote processor. For
 * the ad config, getLocalAdConfig also keeps the InitParameter that updateAdConfig and
 * getRemoteAdConfig reuse, so it must be called before them. The remote ad config goes back to the
 * caller through AdConfigResultListener. The UAC config is handled entirely here: its local and
 * remote results both go into LTVManager's tasks.
 */
package com.minovex.adsdk.core.config;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.factory.AbsConfigProcessorFactory;
import com.minovex.adsdk.core.config.factory.AdConfigProcessorFactory;
import com.minovex.adsdk.core.config.factory.UacConfigProcessorFactory;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.RemoteConfigError;
import com.minovex.adsdk.ltv.LTVManager;

import io.reactivex.schedulers.Schedulers;

/**
 * Gets the ad config and the UAC config through the config pipeline: the local processor first,
 * then the remote one.
 */
public class AdConfigManager {
    private static final String TAG = "ADSDK.AdConfigManager";
    private static final AdConfigManager sInstance = new AdConfigManager();

    private final AbsConfigProcessorFactory mAdFactory = new AdConfigProcessorFactory();
    private final AbsConfigProcessorFactory mUacFactory = new UacConfigProcessorFactory();
    /**
     * Set only by getLocalAdConfig and null until then; updateAdConfig and getRemoteAdConfig pass
     * it to the factories as it is.
     */
    private InitParameter mInitParameter;

    public static AdConfigManager get() {
        return sInstance;
    }

    /**
     * The ad config the local processor chooses, the cached one or the app's asset; it throws for
     * one that the checks refuse.
     */
    public AdConfigResult getLocalAdConfig(InitParameter initParameter) throws Exception {
        mInitParameter = initParameter;
        return new AdConfigResult(mAdFactory.createLocalProcessor(initParameter).getLocalConfig());
    }

    /**
     * Chooses the local ad config again, for the user's new tags, and uses it from now on.
     */
    public void updateAdConfig() {
        try {
            // init replaces the config only after parsing succeeds, so on any failure the current
            // config stays and the error is only logged.
            DataRepository.get().init(getLocalAdConfig(mInitParameter));
        } catch (Exception e) {
            LogUtil.i(TAG, "updateAdConfig fail: " + e);
        }
    }

    /**
     * A changed config, checked and stored for the next start, ends in onSuccess; an unchanged
     * one in onFail with an error whose isConfigNotUpdate() is true. The request runs off the
     * calling thread, and so do the callbacks.
     */
    public void getRemoteAdConfig(AdConfigResultListener listener) {
        // The processor is made on the calling thread, and its request runs on an RxJava io
        // scheduler thread.
        AbsRemoteConfigProcessor processor = mAdFactory.createRemoteProcessor(mInitParameter);
        Schedulers.io().scheduleDirect(() -> processor.request(new AbsRemoteConfigProcessor.GetRemoteConfigListener() {
            @Override
            public void onSuccessInThread(AbsRemoteConfigProcessor.RemoteConfig config) {
                // An unchanged config reaches onFail, not onSuccess, so a caller that applies
                // configs only in onSuccess keeps the one it has.
                if (config.isChange()) {
                    listener.onSuccess(new AdConfigResult(config.getData()));
                } else {
                    listener.onFail(RemoteConfigError.configNotUpdate());
                }
            }

            @Override
            public void onFailInThread(AbsRemoteConfigProcessor.ConfigError error) {
                // Every remote error is wrapped by RemoteConfigError.from, so the listener always
                // gets a Throwable.
                listener.onFail(RemoteConfigError.from(error));
            }
        }));
    }

    /**
     * Gives the LTV tasks of the local UAC config to LTVManager, then those of a changed remote one.
     */
    public void initUac(InitParameter initParameter) {
        try {
            // A failure in the local step, whether in processing or in parsing, is only logged,
            // and the remote step still runs.
            LTVManager.get().initTasks(AdUac.fromString(mUacFactory.createLocalProcessor(initParameter).getLocalConfig()));
        } catch (Exception e) {
            LogUtil.i(TAG, "local uac fail: " + e);
        }
        // Unlike the ad config, this request is started directly on the calling thread, with no
        // scheduler.
        mUacFactory.createRemoteProcessor(initParameter).request(new AbsRemoteConfigProcessor.GetRemoteConfigListener() {
            @Override
            public void onSuccessInThread(AbsRemoteConfigProcessor.RemoteConfig config) {
                // An unchanged remote config leaves the tasks from the local config in place.
                if (!config.isChange()) {
                    return;
                }
                try {
                    LTVManager.get().initTasks(AdUac.fromString(config.getData()));
                } catch (Exception e) {
                    LogUtil.i(TAG, "remote uac fail: " + e);
                }
            }

            @Override
            public void onFailInThread(AbsRemoteConfigProcessor.ConfigError error) {
                LogUtil.i(TAG, "remote uac fail: " + error.getErrorMessage());
            }
        });
    }

    /**
     * onFail also receives the configNotUpdate error for an unchanged config, so a call to it does
     * not always mean the request failed.
     */
    public interface AdConfigResultListener {
        void onSuccess(AdConfigResult config);

        void onFail(Throwable e);
    }
}
