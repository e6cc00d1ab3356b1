/*
 * Keeps a process-wide flag so that TTAdSdk.init runs at most once, and hands out the SDK's
 * TTAdManager only after that. The config is built from the app ID plus fixed options, with SDK
 * debug logging following BaseMinovexAd.isShowLog.
 */
package com.minovex.adsdk.mediation.pangle;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.minovex.adsdk.common.BaseMinovexAd;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("minovex")
                .titleBarTheme(1)   //落地页主题
                .allowShowPageWhenScreenLock(false)  //是否允许在屏幕锁屏时展示广告
                .debug(BaseMinovexAd.isShowLog())   //可以通过日志排查问题
                .supportMultiProcess(false)   //是否支持多进程，true支持
                .coppa(0)
                .build();
    }

    private static void doInit(Context context, String appId) {
        // Once sInit is set, later calls are ignored, including calls with a different appId.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context, appId));
            sInit = true;
        }
    }

    /**
     * Throws RuntimeException unless init has run first.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appId) {
        doInit(context, appId);
    }
}
