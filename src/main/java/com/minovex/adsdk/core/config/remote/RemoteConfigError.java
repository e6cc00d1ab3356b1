package com.minovex.adsdk.core.config.remote;

/**
 * Why a remote ad config did not come, as the stats report it.
 */
public class RemoteConfigError {
    private final String mErrorCode;
    private final String mErrorMessage;

    private RemoteConfigError(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public static RemoteConfigError generate(Throwable throwable) {
        return new RemoteConfigError("2", throwable.getMessage());
    }

    /**
     * The server had no newer config: nothing failed.
     */
    public boolean isConfigNotUpdate() {
        return false;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
