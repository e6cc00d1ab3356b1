/*
 * Concrete banner strategy. It requests banners at the default size and renders them through the
 * platform adapter, passing itself as the listener so that load and show callbacks flow back into
 * MaxLoadStrategy and MaxBannerLoadApi.
 */
package com.minovex.adsdk.ad.max.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;

public class MaxBannerLoadImpl extends MaxBannerLoadApi {
    public MaxBannerLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();
        RequestAd requestAd = new RequestAd(adUnitId, null, adType);
        // When the unit has APS attachment info, its ad unit id is added to the request under
        // apsBannerId; otherwise the request carries just the unit id and type.
        RequestAttachNetworkInfo requestAttachNetWorkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (requestAttachNetWorkInfo != null) {
            requestAd.putExtra("apsBannerId", requestAttachNetWorkInfo.getAdUnitId());
        }

        adapter.loadBannerAd(requestAd, BannerSize.getDefault(), this);
    }

    @Override
    protected AdUnit innerShow(ViewGroup viewGroup, Adapter adapter, AdUnit showAdUnit) {
        // Returns the unit it was given without checking whether rendering worked; anything thrown
        // here is caught by MaxBannerLoadApi's innerShow.
        adapter.showBannerAd(showAdUnit.getAdUnitId(), viewGroup, this);
        return showAdUnit;
    }

}
