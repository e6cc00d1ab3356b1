/*
 * Connects the myTarget SDK to the mediation layer's MediationAdapter contract for banner,
 * interstitial and rewarded ads; native and splash are refused with AdTypeNotSupport. Each load
 * first turns adUnitId into a numeric slot with SlotIdParser and fails early when that yields
 * zero. It then creates the library object, records it on the RequestAd through withLoadingAd,
 * attaches a listener that maps callbacks to the base class's notify calls, and starts the load.
 * On success the object is wrapped in a ResponseAd that the show methods and destroy read back,
 * while destroyLoadingAd reaches it through the RequestAd. Show events come from library
 * callbacks, not from the show methods.
 */
package com.minovex.adsdk.mediation.mytarget;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetManager;

import java.util.HashSet;
import java.util.Map;

public class MyTargetAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_Adapter.mytarget";

    @Override
    public String getPlatformVersion() {
        return "5.12.3.41400";
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> adActivitySet = new HashSet<>();
        adActivitySet.add("com.my.target.common.MyTargetActivity");
        return adActivitySet;
    }

    @Override
    public String getPlatform() {
        return Platform.MYTARGET.getName();
    }

    @Override
    public void initSdk(final Application context, String appkey, Map<String, Object> configMap, final IInitListener listener) {
        // Debug mode follows the mediation test-mode flag. Success is reported synchronously after
        // initSdk, and appkey and configMap are not read.
        MyTargetManager.setDebugMode(BaseMinovexAd.isTestMode());
        MyTargetManager.initSdk(context);
        listener.onSuccess();
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize size) {
        // 0 means the ad unit id is not a valid slot number
        int slot = SlotIdParser.parse(adUnitId);
        if (slot == 0) {
            // The bad unit id is reported as a load failure before any library object exists, so
            // there is nothing to destroy.
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("adUnitId is not correct int"));
            return;
        }

        final MyTargetView myTargetView = new MyTargetView(getApplicationCtx());
        myTargetView.setRefreshAd(false);
        // The view is registered on the request before load() starts, so destroyLoadingAd can
        // destroy it while the load is still pending.
        requestAd.withLoadingAd(myTargetView);
        myTargetView.setSlotId(slot);
        // The size is fixed at 320x50, so the requested BannerSize has no effect.
        myTargetView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
        myTargetView.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(@NonNull MyTargetView myTargetView) {
                // The instance passed to the callback is the one stored in the ResponseAd for
                // showing and destroying.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), new ResponseAd(requestAd, System.currentTimeMillis(), myTargetView));
            }

            @Override
            public void onNoAd(@NonNull String reason, @NonNull MyTargetView myTargetView) {
                // Every no-ad outcome becomes AdLoadFail, never NoFill, and the reason is kept in
                // the extra text; for example, reason "timeout" gives "myTarget No Ad:timeout".
                AdError adError = AdError.AdLoadFail.extra("myTarget No Ad:" + reason);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), adError);
            }

            @Override
            public void onShow(@NonNull MyTargetView myTargetView) {
                notifyCallAdShow(adUnitId, getAdRequestId(requestAd), false);
            }

            @Override
            public void onClick(@NonNull MyTargetView myTargetView) {
                notifyCallAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onLeaveApplication(@NonNull MyTargetView myTargetView) {
            }

        });
        myTargetView.load();
        // The network request is reported after load() has been called, in the same order for all
        // three formats.
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {
        int slot = SlotIdParser.parse(adUnitId);
        if (slot == 0) {
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("adUnitId is not correct int"));
            return;
        }

        // For interstitials and rewarded ads the slot is passed in the constructor rather than set
        // afterwards.
        final InterstitialAd interstitialAd = new InterstitialAd(slot, getApplicationCtx());
        requestAd.withLoadingAd(interstitialAd);
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(@NonNull InterstitialAd interstitialAd) {
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), new ResponseAd(requestAd, System.currentTimeMillis(), interstitialAd));
            }

            @Override
            public void onNoAd(@NonNull String reason, @NonNull InterstitialAd interstitialAd) {
                AdError adError = AdError.AdLoadFail.extra("myTarget No Ad:" + reason);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), adError);
            }

            @Override
            public void onDismiss(@NonNull InterstitialAd interstitialAd) {
                // Dismissal is the close signal reported to the base class for both full-screen
                // formats.
                notifyCallAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onDisplay(@NonNull InterstitialAd interstitialAd) {
                // This callback is the only place an interstitial show is reported, because
                // doShowInterstitialAd does not notify.
                notifyCallAdShow(adUnitId, getAdRequestId(requestAd), false);
            }

            @Override
            public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
                // do nothing
            }

            @Override
            public void onClick(@NonNull InterstitialAd interstitialAd) {
                notifyCallAdClick(adUnitId, getAdRequestId(requestAd));
            }
        });
        interstitialAd.load();
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd requestAd) {
        int slot = SlotIdParser.parse(adUnitId);
        if (slot == 0) {
            notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdLoadFail.extra("adUnitId is not correct int"));
            return;
        }

        RewardedAd rewardedAd = new RewardedAd(slot, getApplicationCtx());
        requestAd.withLoadingAd(rewardedAd);
        rewardedAd.setListener(new RewardedAd.RewardedAdListener() {
            @Override
            public void onLoad(@NonNull RewardedAd rewardedAd) {
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), new ResponseAd(requestAd, System.currentTimeMillis(), rewardedAd));
            }

            @Override
            public void onNoAd(@NonNull String reason, @NonNull RewardedAd rewardedAd) {
                AdError adError = AdError.AdLoadFail.extra("myTarget No Ad:" + reason);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), adError);
            }

            @Override
            public void onClick(@NonNull RewardedAd rewardedAd) {
                notifyCallAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onDismiss(@NonNull RewardedAd rewardedAd) {
                notifyCallAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onReward(@NonNull com.my.target.ads.Reward reward, @NonNull RewardedAd rewardedAd) {
                // The reward is reported without its details; the Reward object is not read.
                notifyRewarded(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onDisplay(@NonNull RewardedAd rewardedAd) {
                notifyCallAdShow(adUnitId, getAdRequestId(requestAd), false);
            }
        });
        rewardedAd.load();
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        // The null check and type check turn a wrong or empty cached ad into a show error instead
        // of a NullPointerException or ClassCastException.
        Object obj = responseAd.getAd();
        if (obj == null) {
            LogUtil.i(TAG, "Banner show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("responseAd.getAd() is null"));
            return;
        }

        if (!(obj instanceof MyTargetView)) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("ad not instanceof MyTargetView"));
            return;
        }

        MyTargetView adView = (MyTargetView) obj;

        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        container.removeAllViews();

        // Width fills the container while height wraps the banner, centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // A view can have only one parent, so any earlier parent is emptied before addView, which
        // would otherwise throw IllegalStateException.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }

        // No show is reported here; the listener's onShow callback reports it.
        container.addView(adView, lp);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        Object obj = responseAd.getAd();
        if (obj == null) {
            LogUtil.i(TAG, "Interstitial show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("responseAd.getAd() is null"));
            return;
        }

        if (!(obj instanceof InterstitialAd)) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("ad not instanceof InterstitialAd"));
            return;
        }

        InterstitialAd ad = (InterstitialAd) obj;
        // The display is reported by onDisplay and the close by onDismiss, not by this method.
        ad.show();
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup container, int expressHeight) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        Object obj = responseAd.getAd();
        if (obj == null) {
            LogUtil.i(TAG, "Rewarded show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("responseAd.getAd() is null"));
            return;
        }

        if (!(obj instanceof RewardedAd)) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("ad not instanceof RewardedAd"));
            return;
        }

        RewardedAd ad = (RewardedAd) obj;
        // The display and reward are reported through the rewarded listener's onDisplay and
        // onReward callbacks.
        ad.show();
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public boolean isValid(String adUnitId) {
        // Validity depends only on the cache entry and its expiry; the myTarget objects are not
        // asked whether they are still usable.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        ResponseAd responseAd = mCacheMaps.get(adUnitId);
        return !responseAd.isExpired();
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Destroys whichever of the three myTarget ad types the response holds; a null ad or any
        // other type is left alone.
        Object obj = responseAd.getAd();
        if (obj == null) {
            return;
        }

        if (obj instanceof MyTargetView) {
            ((MyTargetView) obj).destroy();
        } else if (obj instanceof InterstitialAd) {
            ((InterstitialAd) obj).destroy();
        } else if (obj instanceof RewardedAd) {
            ((RewardedAd) obj).destroy();
        }
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // Runs the base class cleanup first, then destroys the library object that withLoadingAd
        // recorded during load, including one whose load has not yet finished.
        super.destroyLoadingAd(requestAd);
        Object obj = requestAd.getLoadingAd();
        if (obj == null) {
            return;
        }

        if (obj instanceof MyTargetView) {
            ((MyTargetView) obj).destroy();
        } else if (obj instanceof InterstitialAd) {
            ((InterstitialAd) obj).destroy();
        } else if (obj instanceof RewardedAd) {
            ((RewardedAd) obj).destroy();
        }
    }
}
