/*
 * Keeps one shared snapshot of the user-tag data from LearningsUserTag, rebuilds it on each tag
 * update and notifies a listener when the relevant parts differ. init must run before updates
 * arrive, because the update callback reads mLastAdUserTagData. A change in optimize goal or model
 * notifies at once. A change in ad value alone notifies after mDelayTime on a main-thread handler.
 * Both branches clear any pending delayed notification first.
 */
package com.minovex.adsdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.data.AfData;
import com.minovex.adsdk.debug.AdDebugManager;

/**
 * @description 当OptimizeGoal或OptimizeModel发生变化，直接更新广告配置;
 * 仅广告价值变化时，延时后更新
 */
public class AdUserTagManager {

    private static final String TAG = "ADSDK_BridgeManager";
    /**
     * Milliseconds. Set in init to the debug delay if it is positive, otherwise 30000.
     */
    private long mDelayTime;

    /**
     * Bound to the main looper, so the delayed notification runs on the main thread.
     * removeCallbacksAndMessages(null) drops every pending post on this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AdUserTagData mLastAdUserTagData;

    private AdUserTagManager(){

    }

    /**
     * The holder class is initialized on the first get() call, and the JVM guarantees that
     * initialization happens once.
     */
    private static class InstanceHolder{
        private static final AdUserTagManager INSTANCE = new AdUserTagManager();
    }

    public static AdUserTagManager get(){
        return InstanceHolder.INSTANCE;
    }

    public interface BridgeListener{
        void onAdUserTagDataChange();
    }

    //未调用init时为空
    public AdUserTagData getAdUserTagData() {
        return mLastAdUserTagData;
    }

    private AdUserTagData generateAdUserTagData(){
        AdUserTagData data = new AdUserTagData();
        try {
            UserTagData.InnerTagData innerTagData = LearningsUserTag.getUserTagData().getInnerTagData();
            AfData afData = innerTagData.getAfData();
            data.setAdValue(innerTagData.getAdValueData().getTag().getName());
            data.setAfStatus(afData.getAfStatus());
            data.setCampaignId(afData.getCampaignId());
            data.setMediaSource(afData.getMediaSource());
            data.setOptimizeGoal(innerTagData.getOptimizeGoal());
            data.setOptimizeModel(innerTagData.getOptimizeModel());
        } catch (Throwable e) {
            Log.i(TAG, "generateAdUserTagData fail："+e);
        }
        return data;
    }

    public void init(){
        // With a debug delay of 0 this falls back to 30 * 1000 = 30000 ms.
        mDelayTime = AdDebugManager.get().getDebugDelayTime() > 0 ? AdDebugManager.get().getDebugDelayTime() : 30 * 1000;
        mLastAdUserTagData = generateAdUserTagData();
        Log.i(TAG, "AdUserTagData init: " + mLastAdUserTagData);
    }

    public void observeAdUserTagChange(BridgeListener listener){
        try {
            LearningsUserTag.addUserTagUpdateListener(userTagData -> {
                AdUserTagData newAdUserTagData = generateAdUserTagData();
                // The string comparison only controls logging. The branches below decide what is
                // notified.
                if(!TextUtils.equals(mLastAdUserTagData.toString(), newAdUserTagData.toString())){
                    Log.i(TAG, "AdUserTagData change old: " + mLastAdUserTagData);
                    Log.i(TAG, "AdUserTagData change new: " + newAdUserTagData);
                }

                // Goal and model are compared through the getters, so null versus "" is not a
                // change. Differences only in afStatus, campaignId or mediaSource match neither
                // branch, so the snapshot is not replaced and nothing is notified.
                if(!TextUtils.equals(mLastAdUserTagData.getOptimizeGoal(), newAdUserTagData.getOptimizeGoal())
                    || !TextUtils.equals(mLastAdUserTagData.getOptimizeModel(), newAdUserTagData.getOptimizeModel())){
                    mLastAdUserTagData = newAdUserTagData;
                    mHandler.removeCallbacksAndMessages(null);
                    Log.i(TAG, "OptimizeGoal or OptimizeModel change, update adConfig");
                    if(listener != null) {
                        listener.onAdUserTagDataChange();
                    }
                }else if(!TextUtils.equals(mLastAdUserTagData.getAdValue(), newAdUserTagData.getAdValue())){
                    // The snapshot is replaced before the delay, so getAdUserTagData already
                    // returns the new value while the notification is still pending.
                    mLastAdUserTagData = newAdUserTagData;
                    mHandler.removeCallbacksAndMessages(null);
                    Log.i(TAG, "OptimizeGoal or OptimizeModel change, delay "+mDelayTime+" , update adConfig");
                    mHandler.postDelayed(() -> {
                        Log.i(TAG, "OptimizeGoal or OptimizeModel change, real update adConfig");
                        if(listener != null) {
                            listener.onAdUserTagDataChange();
                        }
                    }, mDelayTime);
                }

            });
        } catch (Throwable e) {
            // If registration throws, it is only logged, and no updates will reach the listener.
            Log.i(TAG, "observeUserTag fail："+e);
        }
    }


}
