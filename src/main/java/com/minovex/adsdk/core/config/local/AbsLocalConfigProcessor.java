/*
 * Loads the local ad config JSON in two steps: getLocalConfig first validates any previously saved
 * config file, caching its text if valid and deleting it if not, then hands off to the subclass's
 * getConfig. Subclasses supply the saved file location, the validation, the bundled asset path and
 * getConfig. getFileJson chooses between the bundled asset and the cached text.
 */
package com.minovex.adsdk.core.config.local;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;

public abstract class AbsLocalConfigProcessor {

    InitParameter mInitParameter;
    /**
     * Text of the saved file after it passed validation; stays null if the file was missing or
     * failed validation.
     */
    String mHasCheckedConfig;

    private final String TAG = "AbsLocalConfig";

    AbsLocalConfigProcessor(InitParameter initParameter) {
        mInitParameter = initParameter;
    }

    /**
     * get ad config json string
     *
     * @return ad config json string
     */
    public String getLocalConfig() throws Exception {
        // Must run before getConfig: it fills mHasCheckedConfig and removes a bad file, which
        // decides the branch getFileJson takes.
        checkLastLocalConfig();
        return getConfig();
    }

    /**
     * check local data
     */
    void checkLastLocalConfig() {
        File file = getLocalFile();
        if (!file.exists()) {
            return;
        }
        String json = FileUtils.readLocalFileContent(file);
        try {
            // Any Throwable from validation, a JSON parse error included, goes to the catch, which
            // deletes the file so later loads fall back to the bundled asset; the cache is set
            // only when validation passes.
            checkLastLocalConfig(json);
            mHasCheckedConfig = json;
            LogUtil.i(TAG, "local config is right，do not read again");
        } catch (Throwable e) {
            // 删除错误的文件
            file.delete();
            LogUtil.i(TAG, "delete error config: " + file.getName());
        }
    }

    String getFileJson() {
        File file = getLocalFile();
        String json;
        // forceLocal，或者文件不存在
        if (mInitParameter.isForceLocal() || !file.exists()) {
            // The bundled asset is read when forceLocal is set, even if a valid saved file exists,
            // or when there is no saved file.
            json = FileUtils.readAssetFileContent(mInitParameter.getContext(), getAssetsPath());
        } else {
            json = getHasCheckedConfig();
        }

        // Null or empty text becomes an empty object so callers can still build a JSONObject from
        // it.
        if (TextUtils.isEmpty(json)) {
            json = "{}";
        }
        return json;
    }

    abstract File getLocalFile();

    abstract void checkLastLocalConfig(String jsonStr) throws Exception;

    abstract String getAssetsPath();

    abstract String getConfig() throws Exception;

    String getHasCheckedConfig() {
        return mHasCheckedConfig;
    }

    InitParameter getInitParameter() {
        return mInitParameter;
    }
}
