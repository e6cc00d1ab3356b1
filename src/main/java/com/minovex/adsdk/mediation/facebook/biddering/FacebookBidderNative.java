/*
 * Runs a Facebook bidding-kit auction for one native ad unit, loads the winning native ad and
 * binds it into a view. The caller sets the app id, ad unit id and listener, and builds the
 * waterfall with createBidderingWaterfall before the auction starts. executeBidTokenTask fetches a
 * bidder token on a background thread. Its result goes to onBidTokenReady, which builds the
 * Facebook bidder and calls requestBidding. loadFacebookAd loads a NativeAd from a Bid's payload,
 * and NativeLoadListener stores the loaded ad in mResultAd and forwards load, click, impression
 * and error events to mAdListener. The show methods then bind mResultAd into an inflated template
 * or into a caller's view.
 */
package com.minovex.adsdk.mediation.facebook.biddering;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdsdkUIUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.facebook.R;
import com.minovex.adsdk.mediation.facebook.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBidderNative extends FacebookAbstractBidders {
    private static final String TAG = "ADSDK_Adapter.Facebook";
    /**
     * Rebuilt on every requestBidding call; notifyBiddingKit reports the display winner to it only
     * when it is non-null.
     */
    private Auction mAuction = null;
    private AuctionListener mAuctionListener;
    private String mAdUnitId;
    private NativeBidderAdListener mAdListener;
    private WaterfallImpl mWaterfall;
    private String mAppId;
    private NativeAd mResultAd;
    /**
     * Package-visible and only read here; notifyBiddingKit returns early while it is null.
     */
    WaterfallEntry mWaterfallEntry;
    /**
     * Package-visible and only read here; passed unchanged to the token, load and show bid
     * callbacks.
     */
    JSONObject mWinPriceResultJSON;
    private BidTokenTask mBidTokenTask;
    private Bidder mFacebookBidder = null;
    /**
     * Stamped just before the token task starts; no method in this class reads it.
     */
    long mTokenStartRequestingTime;
    /**
     * Static, so every instance shares one handler bound to the main looper; runOnMT posts onto
     * it.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());

    /**
     * 通用 显示自渲染 广告
     */
    private View commonShowFeedBidderNative(NativeAd nativeAd, View nativeAdView) {
        //init
        NativeAdLayout nativeAdLayout = nativeAdView.findViewById(R.id.adParent);
        TextView adTitleTv = nativeAdView.findViewById(R.id.adTitleTv);
        TextView adDescTv = nativeAdView.findViewById(R.id.adDescTv);
        MediaView adMediaView = nativeAdView.findViewById(R.id.adMediaView);
        Button adBtn = nativeAdView.findViewById(R.id.adBtn);
        // The generic findViewById casts at this call, so an adIconImg view that is not a
        // MediaView throws here and is swallowed, leaving the icon null and selecting the
        // registration overload without an icon.
        MediaView adIconImg = null;
        try {
            adIconImg = nativeAdView.findViewById(R.id.adIconImg);
        } catch (Exception e) {

        }
        TextView adChoicesTv = nativeAdView.findViewById(R.id.adChoicesTv);
        ViewGroup adChoiceContainer = nativeAdView.findViewById(R.id.adChoicesContainer);

        //建议添加一个 AdChoices view 以此来转换和显示广告的标志
        if (adChoiceContainer != null) {
            // Clearing the container first keeps repeated renders from stacking several
            // AdOptionsViews; index 0 puts it ahead of any other children.
            AdOptionsView adOptionsView = new AdOptionsView(AppStatus.getInstance().getApplication(), nativeAd, nativeAdLayout);
            adChoiceContainer.removeAllViews();
            adChoiceContainer.addView(adOptionsView, 0);
        }

        if (adChoicesTv != null) {
            adChoicesTv.setText(nativeAd.getSponsoredTranslation());
        }

        // Set the Text.
        if (nativeAd.hasCallToAction() && adBtn != null) {
            // The button is shown only when the ad has a call to action, otherwise it is hidden
            // with GONE so it takes no layout space.
            adBtn.setVisibility(View.VISIBLE);
            adBtn.setText(nativeAd.getAdCallToAction());
        } else if (adBtn != null) {
            adBtn.setVisibility(View.GONE);
        }

        if (adTitleTv != null) {
            // The title view receives the advertiser name, not a headline.
            adTitleTv.setText(nativeAd.getAdvertiserName());
        }

        if (adDescTv != null) {
            adDescTv.setText(nativeAd.getAdBodyText());
        }

        // You can use the following to specify the clickable area.
        if (adMediaView != null) {
            // Registration for clicks and impressions is skipped entirely when the layout has no
            // adMediaView; only the button is passed as a clickable view.
            List<View> clickableViews = new ArrayList<>();
            if (adBtn != null) {
                clickableViews.add(adBtn);
            }
            if (adIconImg != null) {
                nativeAd.registerViewForInteraction(nativeAdView, adMediaView, adIconImg, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(nativeAdView, adMediaView, clickableViews);
            }
        }

        // Returns the same view that was passed in, now bound to the ad.
        return nativeAdView;
    }

    private Bidder createFacebookBidder(String bidToken) {
        // Uses the mAppId and mAdUnitId fields, so setAppId and setAdUnitId must be called before
        // the token arrives; the ad unit id passed to requestBidding is not used here.
        return new FacebookBidder.Builder(mAppId, mAdUnitId, FacebookAdBidFormat.NATIVE, bidToken).build();
    }


    /**
     * 获取关键token之后的准备加载
     */
    final void loadFacebookAd(Bid bid, final String adunitID) {
        // Each guard reports through failCallback, which wraps the short code as the extra of
        // AdError.AdLoadFail.
        if (null == bid) {
            failCallback("empty_bid");//bid为空
            return;
        }

        if (null == getBaseContext()) {
            failCallback("empty_context");//上下文为空
            return;
        }

        // The placement id comes from the winning bid; adunitID only reaches the load listener.
        final NativeAd nativeAd = new NativeAd(getBaseContext(), bid.getPlacementId());
        // withBid makes the load fetch the ad that won the auction rather than running a separate
        // request.
        nativeAd.loadAd(
                nativeAd
                        .buildLoadAdConfig()
                        .withAdListener(new NativeLoadListener(adunitID, nativeAd))
                        .withBid(bid.getPayload())
                        .build());
    }

    /**
     * 主线程
     */
    static void runOnMT(Runnable runnable) {
        if (handlerMT != null) {
            handlerMT.post(runnable);
        }
    }


    /**
     * Logs only when logging is on, but notifies the listener in every case where one is set.
     */
    final void failCallback(String error) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "fan native error id :" + mAdUnitId + " msg :" + error);
        }
        if (mAdListener != null) {
            mAdListener.onError(AdError.AdLoadFail.extra(error));
        }
    }

    /**
     * The application context is used for loading, inflating and the token lookup alike.
     */
    private Context getBaseContext() {
        return AppStatus.getInstance().getApplication();
    }

    //token成功回调
    final void tokenSuccessCallback(String msg, WaterfallEntry waterfallEntry) {
        if (mAdListener != null) {
            mAdListener.bidderTokenLoadSuccess(mWinPriceResultJSON);
        }
    }

    //成功加载构建竞价结果   json
    private void winPriceResultLoadSuccess() {
        if (mAdListener != null) {
            mAdListener.bidderLoadSuccess(mWinPriceResultJSON);
        }
    }

    //自渲染广告展示成功回调
    private void winPriceResultShowSuccess() {
        if (mAdListener != null) {
            mAdListener.biddershow(mWinPriceResultJSON);
        }
    }

    /**
     * A fresh waterfall replaces the old one before the null check, so a null JSON leaves an empty
     * waterfall rather than the previous one. Each entry's eCPM is multiplied by 100 to give
     * cents, e.g. ecpm 1.25 becomes 125.0; a missing ecpm gives 0.
     */
    public void createBidderingWaterfall(String adUnitId, JSONObject jsonObject) {
        mWaterfall = new WaterfallImpl();
        if (jsonObject == null) {
            return;
        }
        try {
            // getJSONArray throws if "no_bidder" is absent, and the cast below throws on a
            // non-object element. Both land in the catch, which keeps the entries inserted so far
            // and skips the rest. The key "platfrom" is read as spelled.
            JSONArray  ja = jsonObject.getJSONArray("no_bidder");
            int  length = ja.length();
            for (int i=0 ;i<length;i++){
                JSONObject jobj = (JSONObject)ja.get(i);
                String  adunitid = jobj.optString("adunitid","");
                String platform = jobj.optString("platfrom","");
                double ecpm = jobj.optDouble("ecpm",0);
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "water fall name = " + platform + "  ecpm = " + ecpm);
                }
                WaterfallEntry entry =
                        new WaterfallEntryImpl(null, ecpm * 100, platform);
                mWaterfall.insert(entry);
            }
        } catch (Exception e1) {
            LogUtil.e(TAG, "createBidderingWaterfall()  exception = " + e1.getMessage());
        }
    }

    /**
     * The instanceof check doubles as a null check; clearing mAdListener means later load or click
     * events reach no listener.
     */
    public void destroy() {
        if (mResultAd instanceof NativeAd) {
            mResultAd.destroy();
        }
        mResultAd = null;
        mAdListener = null;
    }

    /**
     * A new task replaces any earlier one, so notifyBiddingKit can cancel only the most recent
     * task.
     */
    public void executeBidTokenTask() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "executeBidTokenTask()  native  mAdunitId = " + mAdUnitId);
        }
        this.mBidTokenTask = new BidTokenTask(this, mAdUnitId, true);
        mTokenStartRequestingTime = System.currentTimeMillis();
        mBidTokenTask.execute();
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public NativeAd getResultAd() {
        return mResultAd;
    }

    public boolean isValid() {
        // True only when an ad is stored, has finished loading and has not been invalidated by the
        // SDK.
        return mResultAd instanceof NativeAd && mResultAd.isAdLoaded() && !mResultAd.isAdInvalidated();
    }

    /**
     * 通知BiddingKit
     */
    public void notifyBiddingKit(String from) {
        // Cancelling the token task stops its onPostExecute from running, so a token still pending
        // cannot start an auction after this point.
        try {
            if (mBidTokenTask != null) {
                mBidTokenTask.cancel(true);
            }
            if (mWaterfallEntry == null) {
                return;
            }
            if (mAuction != null) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "notifyBiddingKit() notify  third_ad_platfrom  interstital  winner  , entry_name = " + mWaterfallEntry.getEntryName() + " , ecpm_cents = " + mWaterfallEntry.getCPMCents());
                }
                mAuction.notifyDisplayWinner(mWaterfallEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "notifyBiddingKit() exception = " + e.getMessage());
        }

    }


    public void onBidTokenReady(String adapterBiddingToken, String adUnitId) {
        // A null or empty token fails the load with "token_empty" and no auction is started.
        if (TextUtils.isEmpty(adapterBiddingToken)) {
            failCallback("token_empty");
        } else {
            mFacebookBidder = createFacebookBidder(adapterBiddingToken);
            requestBidding(adUnitId);
        }
    }


    public void requestBidding(String adUnitId) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "requestBidding()  adUnitId = " + adUnitId + " mainThread" + (Looper.myLooper() == Looper.getMainLooper()));
        }
        // The auction holds the single Facebook bidder built in onBidTokenReady, so this must run
        // after that bidder exists.
        Auction.Builder builder = new Auction.Builder();
        builder.addBidder(mFacebookBidder);

        mAuction = builder.build();

        mAuctionListener = new NativeAuctionListener(this, adUnitId);
        // Competes against the waterfall built by createBidderingWaterfall; the outcome is
        // delivered to NativeAuctionListener with this instance and the ad unit id.
        mAuction.startAuction(mWaterfall, mAuctionListener);
    }

    public void setAdListener(NativeBidderAdListener listener) {
        this.mAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * Renders the ad held by the bidder argument, not this instance's own mResultAd; returns
     * silently when either is null.
     */
    public void showBidderNativeAd(String from, FacebookBidderNative bidder, ViewGroup container, int nativeTemplate) {
        if (bidder == null) {
            return;
        }
        final NativeAd ad = bidder.getResultAd();
        if (ad == null) {
            return;
        }
        // Releases any earlier view registration so the ad can be bound to the new view.
        ad.unregisterView();
        // The container supplies layout params, but the view is not attached until the end of this
        // method.
        View adView = LayoutInflater.from(getBaseContext()).inflate(nativeTemplate, container, false);
        // A template whose root is not a NativeAdLayout is wrapped in one, so the rendered tree
        // always has a NativeAdLayout at its root.
        if (!(adView instanceof NativeAdLayout)) {
            NativeAdLayout adParent = new NativeAdLayout(AppStatus.getInstance().getApplication());
            adParent.addView(adView);
            adView = adParent;
        }
        //显示广告
        View nativeAdView = commonShowFeedBidderNative(ad, adView);

        //安全加View
        container.removeAllViews();
        // Detaching from any former parent is needed because addView throws when the child already
        // has a parent.
        AdsdkUIUtils.removeViewFromSuper(nativeAdView);
        container.addView(nativeAdView);
    }

    /**
     * Binds into the caller's existing view without inflating, so rootView must contain the ids
     * looked up in commonShowFeedBidderNative.
     */
    public void showFeedBidderNativeAd(String from, FacebookBidderNative bidderNative, View rootView, String platformName) {
        if (bidderNative == null) {
            return;
        }
        NativeAd ad = bidderNative.getResultAd();
        if (ad == null) {
            return;
        }
        ad.unregisterView();
        //显示广告
        commonShowFeedBidderNative(ad, rootView);
    }

    /**
     * Catches exceptions from listener code so that a failing callback is logged as a warning
     * instead of propagating into the SDK's impression callback.
     */
    private void showNativeCallback(String from, String platformName) {
        LogUtil.i(TAG, platformName + "  showNativeCallback Displayed");
        try {
            winPriceResultShowSuccess();
            if (mAdListener != null) {
                mAdListener.onLoggingImpression();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "showNativeCallback ()  exception = " + e.getMessage());
        }
    }

    class NativeLoadListener implements NativeAdListener {
        String adUnitId;
        NativeAd nativeAd;

        public NativeLoadListener(String adunitId, NativeAd nativeAd) {
            this.adUnitId = adunitId;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }


        @Override
        public void onAdLoaded(Ad ad) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "facebook bidding    token  native load_success");
            }
            // mResultAd is set only here, before the listener is told, so getResultAd and isValid
            // already see the ad inside onAdLoaded.
            mResultAd = nativeAd;
            winPriceResultLoadSuccess();

            if(mAdListener!=null){
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "facebook bidding    token  native load_fail    error_code =  " + adError.getErrorCode() + "  msg = " + adError.getErrorMessage());
            }
            if(mAdListener!=null){
                // The SDK error is converted to this library's AdError before reaching the
                // listener.
                mAdListener.onError(Utils.convertAdError(adError));
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The ad unit id is passed as the "from" argument.
            showNativeCallback(adUnitId, Platform.FACEBOOK.name);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }

    /**
     * Fetches the Facebook bidder token off the main thread and hands it to the bidder on the main
     * thread in onPostExecute.
     */
    private class BidTokenTask extends AsyncTask<Void, Void, Token> {

        FacebookBidderNative bidder;
        String adUnitId;

        BidTokenTask(FacebookBidderNative bidder, String adunitId, boolean isNativeFormat) {
            this.bidder = bidder;
            this.adUnitId = adunitId;
        }

        @Override
        protected Token doInBackground(Void... voids) {
            // Without a bidder or context the task returns null, and onPostExecute then does
            // nothing, so no failure callback fires.
            if (bidder != null && getBaseContext() != null) {
                String facebookBidToken = BidderTokenProvider.getBidderToken(getBaseContext());
                if (TextUtils.isEmpty(facebookBidToken)) {
                    LogUtil.i(TAG, "doInBackground  not have facebookBidToken ");
                }
                // An empty token is still wrapped and returned; onBidTokenReady turns it into the
                // "token_empty" failure.
                return new Token(facebookBidToken);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Token token) {
            // Runs on the main thread, so onBidTokenReady and the auction start on the main
            // thread.
            if (bidder != null && token != null) {
                bidder.onBidTokenReady(token.getToken(), adUnitId);
            }
        }
    }
}
