package com.minovex.adsdk.mediation.applovinmax;

import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxMediationAdapter extends MediationAdapter {

    private static final String  TAG      = "ADSDK_MaxMediationAdapter";
    /**
     * One MAX object per unit id; its type depends on the format first loaded for that unit. The
     * casts in the load and show methods assume a unit id is only ever used for one format, or
     * they throw ClassCastException. This class only adds entries and never removes them, so once
     * a unit has an object every later load reuses it.
     */
    private final        Map<String, Object> mMaxAdMap = new HashMap<>();

    /**
     * MaxAd from the latest successful load of each unit, written by the MaxAd overload of
     * notifyLoadSuccess and consumed by showNativeAd; protected so subclasses can read it.
     */
    protected final Map<String, MaxAd> mCachedAdMap = new HashMap<>();
    /**
     * Native ad currently displayed on each unit, kept so the next native show on that unit can
     * destroy it through the loader.
     */
    protected final Map<String, MaxAd> mShowedAdMap = new HashMap<>();

    /**
     * Only a non-null object from the subclass factory is stored. On null the load fails at once
     * and nothing is stored, so canLoad stays true and the next load tries creation again.
     */
    private void cacheAppOpenAd(String unitId, Map<String, Object> extra) {
        MaxAppOpenAd maxAppOpenAd = doLoadAppOpenAd(unitId, extra);
        if (maxAppOpenAd != null) {
            mMaxAdMap.put(unitId, maxAppOpenAd);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId),
                            AdError.AdLoadFail.extra("maxAppOpenAd is null"));
        }
    }

    /**
     * Same store-or-fail step as the app-open case; the stored MaxAdView is later reused by
     * loadBannerAd without any reload.
     */
    private void cacheBannerAd(String unitId, BannerSize bannerSize,
                               Map<String, Object> extra) {
        MaxAdView maxAdView = doLoadBannerAd(unitId, bannerSize, extra);
        if (maxAdView != null) {
            mMaxAdMap.put(unitId, maxAdView);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.extra("MaxAdView is null"));
        }
    }

    /**
     * Stores the created interstitial so later loads of this unit call loadAd on it instead of
     * creating a new one.
     */
    private void cacheInterstitialAd(String unitId, Map<String, Object> extra) {
        MaxInterstitialAd interstitialAd = doLoadInterstitialAd(unitId, extra);
        if (interstitialAd != null) {
            mMaxAdMap.put(unitId, interstitialAd);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.extra("maxInterstitialAd is null"));
        }
    }

    /**
     * The native loader is stored rather than an ad; the ads it yields arrive through
     * notifyLoadSuccess into mCachedAdMap.
     */
    private void cacheNativeAd(String unitId, Map<String, Object> extra) {
        MaxNativeAdLoader nativeAdLoader = doLoadNativeAd(unitId, extra);
        if (nativeAdLoader != null) {
            mMaxAdMap.put(unitId, nativeAdLoader);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.extra("MaxNativeAd is null"));
        }
    }

    /**
     * Stores the created rewarded ad, or reports AdLoadFail when the factory returns null.
     */
    private void cacheRewardedVideoAd(String unitId, Map<String, Object> extra) {
        MaxRewardedAd rewardedAd = doLoadRewardedVideoAd(unitId, extra);
        if (rewardedAd != null) {
            mMaxAdMap.put(unitId, rewardedAd);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.extra("MaxRewardedAd is null"));
        }
    }

    @Override
    public boolean canLoad(String unitId) {
        // True only while no MAX object is stored for the unit.
        return !mMaxAdMap.containsKey(unitId);
    }

    @Override
    public boolean isValid(String unitId) {
        // Delegates readiness to the subclass with whatever MAX object is stored; a unit with no
        // object is never valid.
        if (mMaxAdMap.containsKey(unitId)) {
            return isValid(mMaxAdMap.get(unitId));
        }
        return false;
    }

    /**
     * Receives one of the five MAX types held in mMaxAdMap; the subclass must tell them apart
     * itself.
     */
    public abstract boolean isValid(Object adObject);

    @Override
    public void loadAppOpenAd(RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        super.loadAppOpenAd(requestAd, adLoadListener);
        String unitId = requestAd.getUnitId();
        // The request id is recorded before branching, so later getAdRequestId(unitId) calls,
        // including those inside the cacheLoad callback, refer to this request.
        updateAdRequestId(unitId, getAdRequestId(requestAd));
        // Replaces any listener left from an earlier load of the same unit.
        mAdLoadListenerMap.put(unitId, adLoadListener);
        // Reuse path: the stored ad gets the UID2 token set again and reloads, and a network
        // request is reported for this request id.
        if (mMaxAdMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxAppOpenAd is not null, only need to load");
            MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) mMaxAdMap.get(unitId);
            if (maxAppOpenAd != null) {
                Utils.setAppOpenUID2Token(getApplicationCtx(), maxAppOpenAd);
                maxAppOpenAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else {
            // Before initialisation, creation is deferred until cacheLoad reports back; a failure
            // is passed to the listener with the error cacheLoad supplied.
            if (isInit) {
                cacheAppOpenAd(unitId, requestAd.getExtras());
            } else {
                cacheLoad(unitId, (bSuccess, adError) -> {
                    if (bSuccess) {
                        cacheAppOpenAd(unitId, requestAd.getExtras());
                    } else {
                        notifyLoadError(unitId, getAdRequestId(unitId), adError);
                    }
                });
            }
        }
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize,
                             Adapter.IAdLoadListener adLoadListener) {
        super.loadBannerAd(requestAd, bannerSize, adLoadListener);

        String unitId = requestAd.getUnitId();
        // No request id is updated here, unlike the other load methods, so errors reported below
        // use whatever id getAdRequestId(unitId) already holds.
        mAdLoadListenerMap.put(unitId, adLoadListener);
        // In this branch neither loadAd nor notifyNetworkRequest is called, so this method
        // produces no load callback for a reused banner.
        if (mMaxAdMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxBannerAd is not null, not need to load");
            // 源列表里面的广告，有可能是广告加载成功了，但是还没有展示，这个时候后台再次加载同样的
            // 广告，需要使用上次加载的广告，不需要重新加载
        } else {
            if (isInit) {
                cacheBannerAd(unitId, bannerSize, requestAd.getExtras());
            } else {
                cacheLoad(unitId, (bSuccess, adError) -> {
                    if (bSuccess) {
                        cacheBannerAd(unitId, bannerSize, requestAd.getExtras());
                    } else {
                        notifyLoadError(unitId, getAdRequestId(unitId), adError);
                    }
                });
            }
        }
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        super.loadInterstitialAd(requestAd, adLoadListener);
        String unitId = requestAd.getUnitId();
        // Request id and listener are set first, as in loadAppOpenAd, so callbacks from either
        // path below see this request.
        updateAdRequestId(unitId, getAdRequestId(requestAd));
        mAdLoadListenerMap.put(unitId, adLoadListener);
        // An existing interstitial is reloaded in place with a fresh UID2 token instead of being
        // recreated.
        if (mMaxAdMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxInterstitialAd is not null, only need to load");
            MaxInterstitialAd interstitialAd =
                    (MaxInterstitialAd) mMaxAdMap.get(unitId);
            if (interstitialAd != null) {
                Utils.setInterUID2Token(getApplicationCtx(), interstitialAd);
                interstitialAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else {
            if (isInit) {
                cacheInterstitialAd(unitId, requestAd.getExtras());
            } else {
                cacheLoad(unitId, (bSuccess, adError) -> {
                    if (bSuccess) {
                        cacheInterstitialAd(unitId, requestAd.getExtras());
                    } else {
                        notifyLoadError(unitId, getAdRequestId(unitId), adError);
                    }
                });
            }
        }
    }

    @Override
    public void loadNativeAd(RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        super.loadNativeAd(requestAd, adLoadListener);
        String unitId = requestAd.getUnitId();
        updateAdRequestId(unitId, getAdRequestId(requestAd));
        mAdLoadListenerMap.put(unitId, adLoadListener);
        // The stored loader is reused: its UID2 token is set and loadAd is called again, which
        // yields a new MaxAd for mCachedAdMap on success.
        if (mMaxAdMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxNativeAdLoader is not null, not need to load");
            MaxNativeAdLoader nativeAdLoader = (MaxNativeAdLoader) mMaxAdMap.get(unitId);
            if (nativeAdLoader != null) {
                Utils.setNativeUID2Token(getApplicationCtx(), nativeAdLoader);
                nativeAdLoader.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else {
            if (isInit) {
                cacheNativeAd(unitId, requestAd.getExtras());
            } else {
                cacheLoad(unitId, (bSuccess, adError) -> {
                    if (bSuccess) {
                        cacheNativeAd(unitId, requestAd.getExtras());
                    } else {
                        notifyLoadError(unitId, getAdRequestId(unitId), adError);
                    }
                });
            }
        }
    }

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        super.loadRewardedVideoAd(requestAd, adLoadListener);
        String unitId = requestAd.getUnitId();
        // Same ordering as the other full-screen loads: request id, then listener, then the
        // reuse-or-create branch.
        updateAdRequestId(unitId, getAdRequestId(requestAd));
        mAdLoadListenerMap.put(unitId, adLoadListener);

        if (mMaxAdMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxRewardedAd is not null, only need to load");
            MaxRewardedAd rewardedAd = (MaxRewardedAd) mMaxAdMap.get(unitId);
            if (rewardedAd != null) {
                Utils.setRewardUID2Token(getApplicationCtx(), rewardedAd);
                rewardedAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else {
            if (isInit) {
                cacheRewardedVideoAd(unitId, requestAd.getExtras());
            } else {
                cacheLoad(unitId, (bSuccess, adError) -> {
                    if (bSuccess) {
                        cacheRewardedVideoAd(unitId, requestAd.getExtras());
                    } else {
                        notifyLoadError(unitId, getAdRequestId(unitId), adError);
                    }
                });
            }
        }
    }

    /**
     * Caches the loaded MaxAd before forwarding the success, so showNativeAd can find it; a second
     * success before a show overwrites the first ad.
     */
    public void notifyLoadSuccess(String unitId, String requestId, MaxAd maxAd, Bundle
            loadResultParam) {
        mCachedAdMap.put(unitId, maxAd);
        notifyLoadSuccess(unitId, requestId, loadResultParam);
    }

    @Override
    public void pauseBanner(String unitId) {
        // Base bookkeeping runs first; the MAX view is paused only when the unit holds a
        // MaxAdView, and other formats are ignored.
        super.pauseBanner(unitId);
        Object object = mMaxAdMap.get(unitId);
        if (object == null) {
            return;
        }
        if (object instanceof MaxAdView) {
            pauseBanner((MaxAdView) object);
        }
    }

    /**
     * Called only with a MaxAdView taken from mMaxAdMap.
     */
    public abstract void pauseBanner(MaxAdView adView);

    @Override
    public void resumeBanner(String unitId) {
        // Mirrors pauseBanner: unknown units and non-banner objects are skipped after the base
        // call.
        super.resumeBanner(unitId);
        Object object = mMaxAdMap.get(unitId);
        if (object == null) {
            return;
        }
        if (object instanceof MaxAdView) {
            resumeBanner((MaxAdView) object);
        }
    }

    public abstract void resumeBanner(MaxAdView adView);

    @Override
    public void showAppOpenAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showAppOpenAd(unitId, adShowListener);
        // The listener is stored before the existence check, so it is in place for both the error
        // path and the subclass show.
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!mMaxAdMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.extra("ad is null"));
            return;
        }
        // Cast assumes the unit was loaded as an app-open ad.
        doShowAppOpenAd(unitId, (MaxAppOpenAd) mMaxAdMap.get(unitId));
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup container, Adapter.IAdShowListener adShowListener) {
        super.showBannerAd(unitId, container, adShowListener);
        // A missing banner view reports AdShowFail instead of calling the subclass.
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!mMaxAdMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.extra("ad is null"));
            return;
        }
        doShowBannerAd(unitId, (MaxAdView) mMaxAdMap.get(unitId), container);

    }

    @Override
    public void showInterstitialAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showInterstitialAd(unitId, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!mMaxAdMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.extra("ad is null"));
            return;
        }
        // The stored interstitial is handed over as is; readiness is not checked here, only
        // presence.
        doShowInterstitialAd(unitId, (MaxInterstitialAd) mMaxAdMap.get(unitId));
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup container, int templateId,
                             Adapter.IAdShowListener adShowListener) {
        super.showNativeAd(unitId, container, templateId, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!mMaxAdMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.extra("ad loader is null"));
            return;
        }
        // The loader exists only after a load created it.
        MaxNativeAdLoader nativeAdLoader = (MaxNativeAdLoader) mMaxAdMap.get(unitId);
        // remove makes each loaded native ad showable once; showing again without a new load fails
        // with "native ad is null".
        MaxAd maxCachedAd = mCachedAdMap.remove(unitId);
        if (maxCachedAd == null) {
            notifyShowError(unitId, AdError.AdShowFail.extra("native ad is null"));
            return;
        }
        // 销毁该广告位上一次展示的原生广告
        MaxAd maxShowedNativeAd = mShowedAdMap.remove(unitId);
        // Example: load A and show A, so the showed entry is A; then load B and show B, so A is
        // destroyed and the entry becomes B.
        if (maxShowedNativeAd != null) {
            nativeAdLoader.destroy(maxShowedNativeAd);
        }
        mShowedAdMap.put(unitId, maxCachedAd);
        doShowNativeAd(unitId, nativeAdLoader, maxCachedAd, container, templateId);
    }

    @Override
    public void showRewardedVideoAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showRewardedVideoAd(unitId, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!mMaxAdMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.extra("ad is null"));
            return;
        }
        // Cast assumes the unit was loaded as a rewarded ad.
        doShowRewardedVideoAd(unitId, (MaxRewardedAd) mMaxAdMap.get(unitId));
    }

    /**
     * Factories for each format: returning null makes the load fail with AdLoadFail, and a
     * non-null result is stored and reused for every later load of the unit.
     */
    public abstract MaxAppOpenAd doLoadAppOpenAd(String unitId,
                                                 Map<String, Object> extras);

    public abstract MaxAdView doLoadBannerAd(String unitId,
                                             BannerSize bannerSize,
                                             Map<String, Object> extras);

    public abstract MaxInterstitialAd doLoadInterstitialAd(String unitId,
                                                           Map<String, Object> extras);

    public abstract MaxNativeAdLoader doLoadNativeAd(String unitId,
                                                     Map<String, Object> extras);

    public abstract MaxRewardedAd doLoadRewardedVideoAd(String unitId,
                                                        Map<String, Object> extras);

    /**
     * Show hooks receive the object stored for the unit; they run only after the presence check in
     * the matching show method.
     */
    public abstract void doShowAppOpenAd(String unitId, MaxAppOpenAd maxAppOpenAd);

    public abstract void doShowBannerAd(String unitId, MaxAdView adView,
                                        ViewGroup container);

    public abstract void doShowInterstitialAd(String unitId, MaxInterstitialAd interstitialAd);

    /**
     * Gets both the unit's loader and the specific MaxAd just taken from mCachedAdMap and recorded
     * as shown.
     */
    public abstract void doShowNativeAd(String unitId, MaxNativeAdLoader nativeAdLoader,
                                        MaxAd nativeAd, ViewGroup container, int templateId);

    public abstract void doShowRewardedVideoAd(String unitId, MaxRewardedAd rewardedAd);

}
