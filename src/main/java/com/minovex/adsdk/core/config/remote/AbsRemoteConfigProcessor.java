/*
 * Base for processors that fetch a remote config. Subclasses supply the local cache file, request
 * headers, query parameters and the request itself. This base provides the shared network service,
 * turns failures into coded errors and writes fetched JSON to the local file. Callers get results
 * through GetRemoteConfigListener, as either a RemoteConfig or a ConfigError.
 */
package com.minovex.adsdk.core.config.remote;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.remote.api.AdNetManager;
import com.minovex.adsdk.core.config.remote.api.IAdRequestService;
import com.minovex.adsdk.utils.ConfigUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class AbsRemoteConfigProcessor {

    /**
     * Kept for the processor's lifetime and read by getConfigId, getProductionId and
     * getAdRequestService; nothing here checks it for null.
     */
    InitParameter mInitParameter;

    AbsRemoteConfigProcessor(InitParameter initParameter) {
        mInitParameter = initParameter;
    }

    abstract File getLocalFile();

    abstract Map<String, String> getRequestHeader();

    abstract Map<String, String> getRequestParameter();

    public abstract void request(GetRemoteConfigListener listener);

    /**
     * Delegates to the AdNetManager singleton, so every processor shares one service, built from
     * whichever InitParameter reached it first.
     */
    IAdRequestService getAdRequestService() {
        return AdNetManager.getInstance().getIAdService(mInitParameter);
    }

    /**
     * Picks one of three codes from the failure's runtime type. HTTP, connection, timeout,
     * unknown-host and TLS handshake errors are network errors. JSONException and
     * IllegalArgumentException are parse errors, and their message is prefixed with the stored
     * config id. Anything else is other. For example, a SocketTimeoutException gives
     * ERROR_CODE_NET with the exception's own message, which may be null.
     */
    ConfigError getConfigError(Throwable throwable) {
        ConfigError configError = new ConfigError();
        if (throwable instanceof HttpException
                || throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof UnknownHostException
                || throwable instanceof SSLHandshakeException) {
            configError.setErrorCode(ConfigError.ERROR_CODE_NET);
            configError.setErrorMessage(throwable.getMessage());
        } else if (throwable instanceof JSONException ||
                throwable instanceof IllegalArgumentException) {
            configError.setErrorCode(ConfigError.ERROR_CODE_PARSE);
            configError
                    .setErrorMessage("configId：" + getConfigId() + " errorMessage：" + throwable.getMessage());
        } else {
            configError.setErrorCode(ConfigError.ERROR_CODE_OTHER);
            configError.setErrorMessage(throwable.getMessage());
        }
        return configError;
    }

    String getConfigId() {
        return ConfigUtils.getConfigId(getInitParameter().getContext());
    }

    InitParameter getInitParameter() {
        return mInitParameter;
    }

    String getProductionId() {
        return mInitParameter.getProductionId();
    }

    /**
     * Replaces the whole file content with the string's bytes in the platform default charset.
     * Try-with-resources closes the stream even when writing fails, and the IOException goes to
     * the caller.
     */
    void saveRemoteJsonToFile(String dataJson) throws IOException {
        File localFile = getLocalFile();
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(localFile))) {
            bos.write(dataJson.getBytes());
            bos.flush();
        }
    }

    public interface GetRemoteConfigListener {

        void onSuccessInThread(RemoteConfig config);

        void onFailInThread(ConfigError error);
    }

    public static class ConfigError {

        // 网络问题错误码
        public static final String ERROR_CODE_NET = "0";
        // 解析问题错误码
        public static final String ERROR_CODE_PARSE = "1";
        // 其他问题错误码
        public static final String ERROR_CODE_OTHER = "2";
        private String mErrorCode;
        private String mErrorMessage;

        public String getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setErrorCode(String errorCode) {
            mErrorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }
    }

    /**
     * Carries the fetched data JSON text and a flag telling whether it differs from the config
     * already stored.
     */
    public static class RemoteConfig {
        private String mData;
        private boolean isChange;

        public String getData() {
            return mData;
        }

        public boolean isChange() {
            return isChange;
        }

        public void setChange(boolean change) {
            isChange = change;
        }

        public void setData(String data) {
            this.mData = data;
        }

    }

}
