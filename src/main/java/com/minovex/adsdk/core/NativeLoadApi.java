/*
 * Base for native-ad strategies that render into a container supplied by the caller. show keeps
 * the container through a weak reference and displays the best ready unit with the subclass
 * innerShow. It then releases bidding state and starts the next load.
 */
package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;

public abstract class NativeLoadApi extends AbsLoadStrategy {
    private final static String TAG = "ADSDK.NativeLoadApi";
    /**
     * Held weakly so the host's view hierarchy can be collected, after which getParent returns
     * null.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    public NativeLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * Failures thrown by the subclass are reported through onShowError with AdShowFail and become
     * a null return, just like having no ready unit.
     */
    private AdUnit innerShow() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) return null;
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            adUnit = innerShow(getParent(), adapter, adUnit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            onShowError(
                    adUnit.getAdUnitId(),
                    AdError.AdShowFail.extra(throwable.getMessage())
            );
            adUnit = null;
        }
        return adUnit;

    }

    protected abstract AdUnit innerShow(ViewGroup parent, Adapter adapter, AdUnit adUnit);

    protected ViewGroup getParent() {
        return mWeakRefParent != null && mWeakRefParent.get() != null ? mWeakRefParent.get() : null;
    }

    public AdUnit show(ViewGroup viewGroup) {
        if (getParent() != viewGroup) {
            mWeakRefParent = new WeakReference<>(viewGroup);
        }

        AdUnit adUnit = innerShow();
        // Runs after the show and before the load whether or not a unit was shown, so every show
        // call also fetches a replacement.
        destroyBiddingAd();
        load();
        return adUnit;
    }

}
