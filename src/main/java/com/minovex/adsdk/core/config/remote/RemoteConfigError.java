/*
 * Carries a remote config failure as an exception, so it can travel through an error channel. It
 * keeps an error code and message for the stats, and a flag that marks the not-updated case.
 * Factories build it from a processor ConfigError, from the not-updated case, or from any
 * Throwable.
 */
package com.minovex.adsdk.core.config.remote;

/**
 * Why a remote ad config did not come, as the stats report it: a ConfigError of the remote
 * processor, or a config that did not change, which is no failure.
 */
public class RemoteConfigError extends Exception {
    private final String mErrorCode;
    private final String mErrorMessage;
    private final boolean isConfigNotUpdate;

    /**
     * Package-private, so instances outside this package come from the factories. configNotUpdate
     * passes a null code.
     */
    RemoteConfigError(String errorCode, String errorMessage, boolean isConfigNotUpdate) {
        super(errorMessage);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        this.isConfigNotUpdate = isConfigNotUpdate;
    }

    public static RemoteConfigError configNotUpdate() {
        return new RemoteConfigError(null, "config not update", true);
    }

    public static RemoteConfigError from(AbsRemoteConfigProcessor.ConfigError error) {
        return new RemoteConfigError(error.getErrorCode(), error.getErrorMessage(), false);
    }

    /**
     * The error itself when it is one, else an error of code ERROR_CODE_OTHER.
     */
    public static RemoteConfigError generate(Throwable throwable) {
        // A RemoteConfigError passes through unchanged, so its code and not-updated flag survive
        // when a chain rethrows it.
        if (throwable instanceof RemoteConfigError) {
            return (RemoteConfigError) throwable;
        }
        // Any other throwable keeps only its message, which may be null. Its cause is not
        // attached.
        return new RemoteConfigError(AbsRemoteConfigProcessor.ConfigError.ERROR_CODE_OTHER, throwable.getMessage(), false);
    }

    public boolean isConfigNotUpdate() {
        return isConfigNotUpdate;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
