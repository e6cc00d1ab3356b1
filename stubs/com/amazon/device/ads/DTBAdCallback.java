// Stand-in for Amazon APS's DTBAdCallback (an ad service, not rebuilt).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
