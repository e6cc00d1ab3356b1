// Stand-in for Amazon APS's AdError (an ad service, not rebuilt): why a bid request failed.
package com.amazon.device.ads;

public class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
