// Stand-in for the AppLovin MAX SDK's MaxAdView (an ad service, not rebuilt): a banner view. A
// load fills on the main thread; the filled creative is displayed, and pays its revenue, once the
// view sits in a container and refreshing is on. It does not refresh by itself.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private final String mAdUnitId;
    private final MaxAdFormat mAdFormat;
    private MaxAdViewAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mAd;
    private boolean isDisplayed;
    private boolean isRefreshing = true;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        mAdUnitId = adUnitId;
        mAdFormat = format;
    }

    public MaxAdFormat getAdFormat() {
        return mAdFormat;
    }

    /**
     * Extra parameters are ignored here, while MAX applies them to the ad view.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Every load fills here, so onAdLoadFailed never comes; in MAX a banner load can fail for
        // lack of fill.
        FullscreenAd.MAIN.post(() -> {
            mAd = new MaxAd(mAdUnitId);
            isDisplayed = false;
            mListener.onAdLoaded(mAd);
            display();
        });
    }

    public void startAutoRefresh() {
        isRefreshing = true;
        FullscreenAd.MAIN.post(this::display);
    }

    public void stopAutoRefresh() {
        isRefreshing = false;
    }

    private void display() {
        if (!isRefreshing || mAd == null || isDisplayed || getParent() == null) {
            return;
        }
        isDisplayed = true;
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("Ad " + mAd.getNetworkPlacement());
        addView(creative);
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(mAd);
        }
    }
}
