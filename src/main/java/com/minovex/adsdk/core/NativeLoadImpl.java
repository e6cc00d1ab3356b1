/*
 * Concrete native strategy that loads and renders native units for one placement, and clears its
 * container when the hosting Activity is destroyed. doAdapterLoad always requests AdType.NATIVE.
 * It uses the adapter's bidder call with the placement's bidder JSON when BiddingUtils flags the
 * network, and the standard call otherwise. innerShow makes the same choice and passes a layout
 * resource looked up by placement and platform name.
 */
package com.minovex.adsdk.core;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.utils.BiddingUtils;

public class NativeLoadImpl extends NativeLoadApi {

    public NativeLoadImpl(String placementId) {
        super(placementId);
    }

    /**
     * Get activity instance.
     */
    private Activity getActivityFromView() {
        Activity activity = null;
        View view = getParent();
        if (view == null) {
            return null;
        }
        // Checks the view's context and then one ContextWrapper level below it. The view's context
        // must be an Activity or a ContextWrapper, because otherwise the cast in the next branch
        // throws.
        if (view.getContext() instanceof Activity) {
            activity = (Activity) view.getContext();
        } else if (((ContextWrapper) view.getContext()).getBaseContext() instanceof Activity) {
            activity = (Activity) ((ContextWrapper) view.getContext()).getBaseContext();
        }
        return activity;
    }
    private int getLayoutResId(AdUnit adUnit) {
        return DataRepository.get().getLayoutResId(getPlacementId(), adUnit.getPlatform().getName());
    }
    private boolean isNativeActivity(Activity activity) {
        // Identity check against the container's Activity. It returns false for any non-null
        // Activity once the container is gone.
        return activity == getActivityFromView();
    }

    /**
     * Only empties the container: the weak reference is kept and super.destroy is not called.
     */
    @Override
    public void destroy() {
        if (getParent() != null) {
            getParent().removeAllViews();
        }
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        final String adUnitId = adUnit.getAdUnitId();
        final String requestId = StatsIdStore.get().getRequestId(adUnitId);
        // The type is fixed to NATIVE whatever the unit's own type is.
        final RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.NATIVE);
        if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
            adapter.loadBidderNativeAd(requestAd, this,
                    DataRepository.get()
                            .getBidderJSONByPidAndPlatform(getPlacementId(),
                                    adUnit.getPlatform()));
        } else {
            adapter.loadNativeAd(requestAd, this);
        }
    }

    @Override
    protected AdUnit innerShow(ViewGroup parent, Adapter adapter, AdUnit adUnit) {
        if (BiddingUtils.isSpecialMethodBiddingNetwork(adUnit)) {
            // Bidding method
            adapter.showBidderNativeAd(adUnit.getAdUnitId(), parent,
                    getLayoutResId(adUnit), this);
        } else {
            // Global method
            adapter.showNativeAd(adUnit.getAdUnitId(), parent,
                    getLayoutResId(adUnit), this);
        }
        return adUnit;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Only the destruction of the Activity that hosts the container clears it; other
        // Activities are ignored.
        if (isNativeActivity(activity)) {
            destroy();
        }
    }

}
