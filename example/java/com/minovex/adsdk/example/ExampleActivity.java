/*
 * Demo host for the SDK. It takes the config server's base URL from its intent and initializes the
 * SDK with it, then registers listeners for four placements and loads all of them. Shows are
 * chained from the callbacks: the interstitial shows on its first load and the rewarded ad when
 * the interstitial closes. The banner shows in the top container on each banner load, and the
 * native ad shows in the lower container once init succeeds. Every callback and every show result
 * is printed through print.
 */
package com.minovex.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minovex.adsdk.AdSdk;
import com.minovex.adsdk.R;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;

/**
 * The example host: it starts the SDK with the config of its assets, loads its four placements,
 * shows the interstitial and then the rewarded ad once loaded, its banner in a container and
 * prints each callback.
 */
public class ExampleActivity extends Activity {
    /**
     * Intent extra key for the config server's base URL; ExampleRun sets it, and onCreate puts it
     * into the keys JSON.
     */
    static final String BASE_URL = "baseUrl";
    static final String INTER = "inter_level_end";
    static final String REWARD = "reward_coins";
    static final String BANNER = "banner_home";
    static final String NATIVE = "native_feed";

    private FrameLayout mBannerContainer;
    /**
     * Set on the first interstitial load, so any later onADLoaded for the interstitial does not
     * show it again.
     */
    private boolean isInterShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBannerContainer = new FrameLayout(this);
        FrameLayout nativeContainer = new FrameLayout(this);
        root.addView(mBannerContainer);
        root.addView(nativeContainer);
        setContentView(root);

        // Only productionId and baseUrl are given, so localDomainConfigPath reads as "" through
        // optString, which is the assets' root.
        String keys = "{\"productionId\":\"example\",\"baseUrl\":\"" + getIntent().getStringExtra(BASE_URL) + "\"}";
        AdSdk.init(getApplication(), keys, true, true, new IInitListener() {
            @Override
            public void onSuccess() {
                print("init onSuccess");
                // The native show is started from onSuccess rather than from a load callback,
                // because no listener is registered for NATIVE.
                print("showNative " + NATIVE + ": " + AdSdk.showNative(NATIVE, nativeContainer, "home", "feed"));
            }

            @Override
            public void onError(AdError error) {
                print("init onError " + error);
            }
        }, (eventName, params) -> print("event " + eventName + " " + params), false, "");
        AdSdk.registerListener(INTER, new PrintListener(INTER) {
            @Override
            public void onADLoaded(String platform) {
                super.onADLoaded(platform);
                if (!isInterShown) {
                    isInterShown = true;
                    print("show " + INTER + ": " + AdSdk.show(INTER, "level_end", "level_1"));
                }
            }

            @Override
            public void onADClose(String platform) {
                super.onADClose(platform);
                // The rewarded show is tied to the interstitial's close, so the two full-screen
                // ads follow one another instead of overlapping.
                print("show " + REWARD + ": " + AdSdk.show(REWARD, "shop", "coins"));
            }
        });
        AdSdk.registerListener(REWARD, new PrintListener(REWARD));
        // The native layout is set before NATIVE is loaded at the end of onCreate.
        AdSdk.setLayoutResId(NATIVE, R.layout.adsdk_native_ad);
        AdSdk.registerListener(BANNER, new PrintListener(BANNER) {
            @Override
            public void onADLoaded(String platform) {
                super.onADLoaded(platform);
                // Runs on every banner load, each time into the same container.
                print("showBanner " + BANNER + ": " + AdSdk.showBanner(BANNER, mBannerContainer, "home"));
            }
        });
        // The loads come after every registerListener call, so no load callback can arrive before
        // its placement has a listener.
        for (String placementId : new String[]{INTER, REWARD, BANNER, NATIVE}) {
            AdSdk.load(placementId);
        }
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Prints every callback with its placement id in front; the anonymous subclasses above call
     * super first, so the callback's line is printed before their show result.
     */
    static class PrintListener implements IADListener {
        private final String mPlacementId;

        PrintListener(String placementId) {
            mPlacementId = placementId;
        }

        @Override
        public void onADLoaded(String platform) {
            print(mPlacementId + " onADLoaded " + platform);
        }

        @Override
        public void onADShow(String platform) {
            print(mPlacementId + " onADShow " + platform);
        }

        @Override
        public void onADClick(String platform) {
            print(mPlacementId + " onADClick " + platform);
        }

        @Override
        public void onADClose(String platform) {
            print(mPlacementId + " onADClose " + platform);
        }

        @Override
        public void onError(String platform, AdError error) {
            print(mPlacementId + " onError " + platform + " " + error);
        }

        @Override
        public void onRewardedVideoCompleted(String unitId) {
            print(mPlacementId + " onRewardedVideoCompleted " + unitId);
        }
    }
}
