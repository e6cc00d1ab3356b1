// Stand-in for Amazon APS's DTBAdSize (an ad service, not rebuilt): a slot and its size.
package com.amazon.device.ads;

public class DTBAdSize {
    final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        // Width and height are dropped here, while APS keeps them.
        mSlotUUID = slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }
    }
}
