/*
 * Defines fixed error kinds, each with a code and a message. extra builds a new error with the
 * same code and an appended detail: AdLoadFail.extra("no fill") prints AdError{code=1, message=ad
 * load fail: no fill}.
 */
package com.minovex.adsdk.common.util;

public class AdError {
    public static final AdError AdLoadFail = new AdError(1, "ad load fail");
    public static final AdError AdShowFail = new AdError(2, "ad show fail");
    public static final AdError AdsdkInitFail = new AdError(3, "adsdk init fail");
    public static final AdError Timeout = new AdError(4, "timeout");

    private final int mCode;
    private final String mMessage;

    private AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * The same error with a detail message; the constant itself is left as it is.
     */
    public AdError extra(String message) {
        return new AdError(mCode, mMessage + ": " + message);
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
