// Stand-in for the AppLovin MAX SDK's MaxNativeAdView (an ad service, not rebuilt): the binder's
// layout, whose texts a render fills from the ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder mBinder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        mBinder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResId, this, true);
    }

    void render(MaxAd ad) {
        // Fixed texts only; MAX also fills the icon, media and options views with the ad's assets.
        setText(mBinder.titleTextViewId, "Ad " + ad.getNetworkPlacement());
        setText(mBinder.bodyTextViewId, "A stand-in native ad");
        setText(mBinder.advertiserTextViewId, "Advertiser");
        setText(mBinder.callToActionButtonId, "Install");
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
