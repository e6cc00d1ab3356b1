// Stand-in for the AppLovin MAX SDK's MaxNativeAdViewBinder (an ad service, not rebuilt): the
// layout of a native ad and the ids of its views.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutResId;
    int titleTextViewId;
    int bodyTextViewId;
    int advertiserTextViewId;
    int iconImageViewId;
    int mediaContentViewGroupId;
    int optionsContentViewGroupId;
    int callToActionButtonId;

    private MaxNativeAdViewBinder(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public static class Builder {
        private final MaxNativeAdViewBinder mBinder;

        public Builder(int layoutResId) {
            mBinder = new MaxNativeAdViewBinder(layoutResId);
        }

        public Builder setTitleTextViewId(int id) {
            mBinder.titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            mBinder.bodyTextViewId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            mBinder.advertiserTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            mBinder.iconImageViewId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mBinder.mediaContentViewGroupId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            mBinder.optionsContentViewGroupId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            mBinder.callToActionButtonId = id;
            return this;
        }

        /**
         * Here build returns the single binder that the setters write into, so setters called
         * after build still change it; the SDK's build makes a new binder from the builder's
         * values.
         */
        public MaxNativeAdViewBinder build() {
            return mBinder;
        }
    }
}
