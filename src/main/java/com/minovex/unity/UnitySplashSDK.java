/*
 * Shows the launch_screen drawable as a full-screen view over the Unity player during a cold start
 * and removes it on request. The single instance keeps the splash view and the player. onCreate
 * must run first so that mUnityPlayer is set before onShowSplash adds the view. hideSplash is a
 * static entry point that routes to the instance, and removal is posted to the UI thread of the
 * current Unity activity.
 */
package com.minovex.unity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.unity3d.player.UnityPlayer;

/**
 * 用来处理unity冷启动时候的splash显示
 *
 */

public class UnitySplashSDK {
    
    private static UnitySplashSDK mInstance;
    /**
     * Non-null once a splash has been created; it stops a second show and lets hide return early
     * when there is nothing to remove.
     */
    View bgView = null;
    UnityPlayer mUnityPlayer = null;
    
    public static UnitySplashSDK getInstance() {
        if (mInstance == null) {
            synchronized (UnitySplashSDK.class) {
                if (mInstance == null) {
                    mInstance = new UnitySplashSDK();
                }
            }
        }
        return mInstance;
    }
    
    public static void hideSplash() {
        UnitySplashSDK.getInstance().onHideSplash();
    }
    
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Throws ClassCastException unless the activity is a DelegateActivity.
        mUnityPlayer = ((DelegateActivity) activity).getPlayer();
        onShowSplash(activity);
    }
    
    public void onHideSplash() {
        try {
            if (bgView == null) {
                return;
            }
            UnityPlayer.currentActivity.runOnUiThread(new e_2(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onShowSplash(Activity activity) {
        if (bgView != null) {
            return;
        }
        
        try {
            Resources resources = UnityPlayer.currentActivity.getResources();
            bgView = new ImageView(UnityPlayer.currentActivity);
            int splashResId = resources.getIdentifier("launch_screen", "drawable", UnityPlayer.currentActivity.getPackageName());
            bgView.setBackgroundResource(splashResId);
            
            // 使用屏幕的真实尺寸
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics dm = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();
                // Real metrics include the areas the system bars cover, so the splash spans the
                // whole physical screen; below API 17 the resource metrics are used instead.
                display.getRealMetrics(dm);
                mUnityPlayer.addView(bgView, dm.widthPixels, dm.heightPixels);
            } else {
                mUnityPlayer.addView(bgView, resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
            }
        } catch (Exception e) {
            Log.e("UnitySplashSDK", e.getMessage());
        }
    }
}
