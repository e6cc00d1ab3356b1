/*
 * Concrete banner strategy. Loading builds a RequestAd for the unit that carries its retry type,
 * an APS banner id when one is attached, and the placement's configured banner size. That request
 * goes to the adapter's loadBannerAd with this object as the listener. Showing passes the
 * container to the adapter's showBannerAd and returns the unit.
 */
package com.minovex.adsdk.ad.strategy.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;

public class MaxBannerLoadImpl extends MaxBannerLoadApi {

    public static final String TAG = "MaxBannerLoadImpl:";

    public MaxBannerLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter loadAdapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();
        RequestAd requestAd = new RequestAd(adUnitId, null, adType);
        requestAd.putExtra("retryType", adUnit.getRetryType());
        RequestAttachNetworkInfo apsBannerAd = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (apsBannerAd != null) {
            //增加APS bannerId
            requestAd.putExtra("apsBannerId", apsBannerAd.getAdUnitId());
        }
        // The size comes from the placement's configuration, and BannerSize.getDefault() is used
        // when none is set.
        BannerSize bannerSize=DataRepository.get().getBannerSize(adUnit.getPlacementId());
        if(bannerSize==null){
            bannerSize=BannerSize.getDefault();
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "load banner height:" + bannerSize.getHeightDp());
        }
        loadAdapter.loadBannerAd(requestAd,bannerSize,this);
    }

    @Override
    protected AdUnit innerShow(ViewGroup parent, Adapter loadAdapter, AdUnit adUnit) {
        // Returns the unit as soon as the adapter call returns; a display failure comes back later
        // through the show callbacks.
        loadAdapter.showBannerAd(adUnit.getAdUnitId(), parent,this);
        return adUnit;
    }
}
