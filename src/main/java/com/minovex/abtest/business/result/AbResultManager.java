/*
 * Singleton that produces the final A/B parameter set from several sources. init creates one
 * AbCenterHelper and four processors that all share it. getAbParamsResult chooses at most one
 * source in priority order (local config merge, changed user-tag area, saved result) and falls
 * back to computing from the default config. observeAbUserTagChange recomputes when tags move to a
 * new area, and requestRemoteConfig merges a freshly fetched remote config. Computation runs on
 * the single background thread and listeners are called on the UI thread.
 */
package com.minovex.abtest.business.result;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.processor.LocalConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.LocalResultProcessor;
import com.minovex.abtest.business.result.processor.RemoteConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.UserTagAreaChangeProcessor;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

public class AbResultManager {

    /**
     * The nested Holder class creates the instance on the first get() call, relying on JVM class
     * initialization for thread safety.
     */
    public static AbResultManager get() {
        return Holder.singleton;
    }

    private AbResultManager() {
    }

    private LocalConfigMergeProcessor mLocalConfigMergeProcessor;
    private RemoteConfigMergeProcessor mRemoteConfigMergeProcessor;
    private UserTagAreaChangeProcessor mUserTagAreaChangeProcessor;
    private LocalResultProcessor mLocalResultProcessor;

    private AbCenterHelper mAbCenterHelper;

    private AbInitParams mAbInitParams;

    /**
     * Every other instance method uses fields assigned here, so init must run before any of them.
     */
    public void init(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = new AbCenterHelper(abInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(abInitParams.isDyeing())
                .setShowLog(abInitParams.isShowLog());
        mLocalConfigMergeProcessor = new LocalConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mRemoteConfigMergeProcessor = new RemoteConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mUserTagAreaChangeProcessor = new UserTagAreaChangeProcessor(abInitParams, mAbCenterHelper);
        mLocalResultProcessor = new LocalResultProcessor(abInitParams, mAbCenterHelper);
    }

    public void getAbParamsResult(AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        // Tags are captured on the calling thread before the work is queued, so the result
        // reflects tags at call time.
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("初始化时用户标签: " + abUserTagData);
        }
        AbThreadUtil.runOnSingleThread(() -> {
            AbFinalData finalResult = null;
            try {
                // markConfigMerge runs only after calculateAbResult returns, so if calculation
                // throws the merge is not marked and is attempted again on a later call.
                if (mLocalConfigMergeProcessor.needMergeConfig()) {
                    finalResult = mLocalConfigMergeProcessor.calculateAbResult(abUserTagData);
                    mLocalConfigMergeProcessor.markConfigMerge();
                    AbTestLog.log("应用版本升级更新参数集");
                } else if (mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                    finalResult = mUserTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                    AbTestLog.log("初始化用户标签发生变化，更新参数集");
                } else {
                    finalResult = mLocalResultProcessor.getLocalAbResult();
                    AbTestLog.log("初始化直接读取之前保存的参数集");
                }
            } catch (Throwable ignore) {
            }
            // Covers both a swallowed exception above and a processor that returned null without
            // throwing, so the listener always receives a computed result on this path.
            if (finalResult == null) {
                finalResult = mLocalResultProcessor.calculateAbResult(abUserTagData);
                AbTestLog.log("初始化参数集获取失败，读取默认配置来计算参数集");
            }
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("初始化参数集结果：" + finalResult.toJson());
            }
            // The lambda needs an effectively final reference, and finalResult is reassigned
            // above.
            AbFinalData finalResultFinal = finalResult;
            AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(finalResultFinal));
        });
    }

    /**
     * Callbacks fire only when the processor reports an area change and produces a non-null
     * result; exceptions are swallowed, so failures produce no callback.
     */
    public void observeAbUserTagChange(AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        AbUserTagManager.get().observeAbUserTagChange((userTagData -> {
            AbThreadUtil.runOnSingleThread(() -> {
                try {
                    if (!mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(userTagData)) {
                        return;
                    }
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("标签发生变化触发参数更新时用户标签: " + userTagData);
                    }
                    AbFinalData finalResult = mUserTagAreaChangeProcessor.calculateAbResult(userTagData);
                    if (finalResult == null) {
                        return;
                    }
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("session内标签发生变化，更新参数集结果：" + AbCenterUtil.getGson().toJson(finalResult));
                    }
                    AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(finalResult));
                } catch (Throwable ignore) {
                }
            });
        }));
    }

    /**
     * A new loader and HTTP client are built on each call; the query carries the local config
     * version code from the remote merge processor plus the current user tags.
     */
    public void requestRemoteConfig(AbParamsRemoteResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        AbConfigLoader abConfigLoader = new AbConfigLoader(mAbInitParams);
        abConfigLoader.request(mRemoteConfigMergeProcessor.getLocalConfigVersionCode(), AbUserTagManager.get().generaAbUserTagData(), new AbConfigLoader.AbConfigListener() {
            @Override
            public void onResult(String configStr, AbFullConfig abFullConfig) {
                // Tags are read again after the network round trip, because they may have changed
                // while the request was in flight.
                AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
                AbThreadUtil.runOnSingleThread(() -> {
                    try {
                        AbFinalData finalResult = mRemoteConfigMergeProcessor.calculateAbResult(configStr, abFullConfig, abUserTagData);
                        if (finalResult == null) {
                            // A null merge result is reported as a failure rather than passed to
                            // onResult.
                            AbThreadUtil.runOnUiThread(abParamsResultListener::onFailed);
                            return;
                        }
                        AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(finalResult));
                    } catch (Throwable ignore) {
                        AbThreadUtil.runOnUiThread(abParamsResultListener::onFailed);
                    }
                });
            }

            @Override
            public void onFailed() {
                // The loader already delivers onFailed on the UI thread, so it is forwarded
                // without another thread hop.
                abParamsResultListener.onFailed();
            }
        });
    }

    public void markKeepHittingDyeing(String keepHittingDyeingFunctionId, String keepHittingUniqueId) {
        mAbCenterHelper.markKeepHittingDyeing(keepHittingDyeingFunctionId, keepHittingUniqueId);
    }

    public interface AbParamsResultListener {
        void onResult(AbFinalData finalData);
    }

    /**
     * Only the remote path adds onFailed; getAbParamsResult always computes a result through its
     * default fallback, and the tag observer simply stays silent on failure.
     */
    public interface AbParamsRemoteResultListener extends AbParamsResultListener {
        void onFailed();
    }

    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }
}
