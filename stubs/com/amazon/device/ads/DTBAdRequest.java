// Stand-in for Amazon APS's DTBAdRequest (an ad service, not rebuilt): a bid request; the stand-in
// bids on every slot, on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize mSize;

    public void setSizes(DTBAdSize size) {
        mSize = size;
    }

    public void loadAd(DTBAdCallback callback) {
        if (mSize == null) {
            callback.onFailure(new AdError("no ad size set"));
            return;
        }
        // Always bids here; APS can fail a request for lack of fill.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new DTBAdResponse(mSize.mSlotUUID)));
    }
}
