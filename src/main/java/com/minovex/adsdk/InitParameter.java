/*
 * Wraps the application context together with the host's production id and base URL. Its getters
 * read device and app facts live on each call: SIM country, device class, OS level, RAM, version
 * name, install time and advertising id. The log flag and the local domain config path are set
 * after construction, as AdSdk.init does, before the object goes to AdConfigManager.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.network.NetworkUtils;
import com.minovex.adsdk.utils.PackageUtils;

/**
 * What the config pipeline knows of the app, the device and the host's settings: the request
 * parameters of the remote configs and the facts that the config domains are matched on.
 */
public class InitParameter {
    private final Context mContext;
    private final String mProductionId;
    private final String mBaseUrl;
    private boolean mIsShowLog;
    private String mLocalDomainConfigPath = "";
    /**
     * The UAC config has an asset under this name and a file of the same name in the app's files
     * directory; the file's path is fixed at construction.
     */
    private final String mLocalUacPath = "ad_uac.json";
    private final String mLocalUacFilePath;

    public InitParameter(Context context, String productionId, String baseUrl) {
        // Holds the application context rather than the one given, so an activity passed in is not
        // kept alive by this object.
        mContext = context.getApplicationContext();
        mProductionId = productionId;
        mBaseUrl = baseUrl;
        mLocalUacFilePath = mContext.getFilesDir().getAbsolutePath() + "/ad_uac.json";
    }

    public Context getContext() {
        return mContext;
    }

    public String getProductionId() {
        return mProductionId;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getCountry() {
        return NetworkUtils.getSimCountry(mContext);
    }

    /**
     * "pad" for a screen at least 600 dp wide on its shorter side, else "phone".
     */
    public String getDevice() {
        // Example: smallestScreenWidthDp 600 gives "pad", and 599 gives "phone".
        return mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
    }

    public int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device's memory in GB.
     */
    public double getRam() {
        return PackageUtils.getDeviceRAM(mContext);
    }

    public String getVersionName() {
        return NetworkUtils.getAppVersionName(mContext);
    }

    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * firstInstallTime is in milliseconds since the epoch; any failure in the lookup gives 0.
     */
    public long getInstallTime() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAdvertisingId() {
        return AdGaid.getInstance().getGaid(mContext);
    }

    /**
     * The host sets no A/B test group in this version.
     */
    public String getGroupId() {
        return "";
    }

    public boolean isShowLog() {
        return mIsShowLog;
    }

    public void setShowLog(boolean isShowLog) {
        mIsShowLog = isShowLog;
    }

    /**
     * A valid cached config is always preferred to the asset in this version.
     */
    public boolean isForceLocal() {
        return false;
    }

    /**
     * The asset folder prefix of ad_config_global.json, domain_config.json and the domain files,
     * "" for the assets' root or a folder name ending in "/".
     */
    public String getLocalDomainConfigPath() {
        return mLocalDomainConfigPath;
    }

    public void setLocalDomainConfigPath(String localDomainConfigPath) {
        mLocalDomainConfigPath = localDomainConfigPath;
    }

    public String getLocalUacPath() {
        return mLocalUacPath;
    }

    public String getLocalUacFilePath() {
        return mLocalUacFilePath;
    }
}
