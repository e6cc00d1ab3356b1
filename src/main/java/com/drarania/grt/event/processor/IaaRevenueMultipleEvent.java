/*
 * Turns ad impressions into revenue events scaled by the model's multiple. Non-banner impressions
 * send at once, while banner revenue is held in mBannerLtv. That pending banner revenue is added
 * to the next non-banner send, or flushed on engagement. Each send carries the value twice, under
 * the plain keys and the af_ keys, plus the user's living day.
 */
package com.drarania.grt.event.processor;

import android.os.Bundle;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.config.model.IaaRevenueMultipleModel;
import com.drarania.grt.util.LogUtil;

/**
 * iaa revenue
 */
public class IaaRevenueMultipleEvent extends BaseGrtEvent<IaaRevenueMultipleModel> {

    private final String TAG = "GRT_IaaRevenueEvent";
    private double mBannerLtv;


    public IaaRevenueMultipleEvent(IaaRevenueMultipleModel model) {
        super(model);
    }

    private void sendEvent(double value) {
        IaaRevenueMultipleModel iaaRevenueModel = getGrtModel();

        // Scaling example: an ad value of 0.002 with a multiple of 100 is sent as 0.2.
        value *= iaaRevenueModel.getValueMultiple();

        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("currency", "USD");
        bundle.putDouble("af_revenue", value);
        bundle.putString("af_currency", "USD");
        bundle.putInt("living_days", getUserArea().getLivingDay());

        sendEvent(iaaRevenueModel.getEventName(), bundle, iaaRevenueModel.getEventAreaModel());
    }

    @Override
    public void onAdImpression(GrtAdImpressionData adImpressionData) {
        super.onAdImpression(adImpressionData);
        double adValue = adImpressionData.getValue();

        if (adImpressionData.isBanner()) {
            // banner revenue is accumulated and sent with the next non-banner impression or on engagement
            mBannerLtv += adValue;

            if (LogUtil.isShowLog()) {
                LogUtil.log(TAG, "show banner, total adValue：" + mBannerLtv);
            }
        } else {
            // For example, banners worth 0.001 and 0.002, followed by an interstitial worth 0.01,
            // produce one send of 0.013, which becomes 1.3 after scaling. The total is then reset,
            // so no banner revenue is counted twice.
            sendEvent(adValue + mBannerLtv);

            mBannerLtv = 0;
        }
    }

    @Override
    public void onEngagement() {
        super.onEngagement();
        if (LogUtil.isShowLog()) {
            LogUtil.log(TAG, "onEngagement, banner total adValue：" + mBannerLtv);
        }
        // The guard skips the send when no banner revenue is pending.
        if (mBannerLtv > 0) {
            sendEvent(mBannerLtv);
            mBannerLtv = 0;
        }
    }
}
