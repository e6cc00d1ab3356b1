/*
 * Loads a per-event sampling whitelist and decides whether an event passes sampling. init runs
 * once per instance: it clears cached remote data when the stored app version differs, and starts
 * a background thread that downloads a newer whitelist into cache files. It then fills the event
 * map from the cached remote copy or, failing that, from an asset file. The download only updates
 * the files, so it affects the map on a later init. Each instance draws one number from 1 to 100,
 * and checkSample passes an event when that number does not exceed the event's sample.
 */
package com.drarania.analyze.whitelist;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarania.analyze.util.AnalyzeLog;
import com.drarania.analyze.util.IOUtil;
import com.drarania.analyze.util.SharedUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListConfig {

    /**
     * Timeouts are in milliseconds: 10 s to connect, 15 s to read.
     */
    public static final int REQUEST_CONNECT_TIMEOUT = 1000 * 10;
    public static final int REQUEST_READ_TIMEOUT = 1000 * 15;
    private static final String DEBUG_HOST = "http://dev.config-host.example";
    private static final String RELEASE_HOST = "http://config-host.example";
    private static final String URL_PATH = "/matrix/v1/logEvent/whitelist";
    private static final String PARAMS_KEY_USER_AGENT = "User-Agent";
    /**
     * The cache file names resolve inside the learninsAnalyze folder; LAST_MODIFIED is both a file
     * name and the JSON key read from the response, and APP_VERSION is a SharedUtil key.
     */
    private static final String REMOTE_CACHE_FILE_PATH = "white_list_remote_cache";
    private static final String LAST_MODIFIED = "last_modified";
    private static final String APP_VERSION = "app_version";
    private final Context context;
    /**
     * Maps event name to its sampling config; only jsonToMap writes it, during init on the calling
     * thread.
     */
    private final HashMap<String, EventSampleConfig> hashMap;
    private final String localFilePath;
    private final String productionId;
    private final String versionName;
    private final boolean disable;
    private final boolean devMode;

    /**
     * 当前采样率, 1-100
     */
    private int currentSample;
    private boolean isInit;

    public WhiteListConfig(Context context, String localFilePath, String productionId, String versionName, boolean disable, boolean devMode) {
        this.context = context;
        this.localFilePath = localFilePath;
        this.productionId = productionId;
        this.versionName = versionName;
        this.disable = disable;
        this.devMode = devMode;
        // nextInt(100) yields 0–99, so currentSample is 1–100, and this single draw applies to
        // every event checked through this instance.
        this.currentSample = new Random().nextInt(100) + 1;
        hashMap = new HashMap<>();
    }

    public void init() {
        // Repeat calls return at once; the flag is a plain field with no locking.
        if (isInit) {
            return;
        }
        isInit = true;
        // 清理远端缓存
        String appVersion = SharedUtil.getString(context, APP_VERSION, "");
        // On a first run or a version change, the cached remote whitelist and its last_modified
        // are dropped, so the next request sends lastModified 0 and the asset file is used until a
        // download is cached.
        if (TextUtils.isEmpty(appVersion) || !TextUtils.equals(appVersion, versionName)) {
            clearRemoteCache();
        }
        SharedUtil.putString(context, APP_VERSION, versionName);
        // 异步更新远端配置
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 是否为前台应用
                if (!isAppForeground()) {
                    // 不在前台时随机延迟请求
                    try {
                        // Waits a random whole number of seconds from 0 to 299, e.g. 42 gives
                        // 42000 ms; a foreground app requests at once.
                        int delayTime = new Random().nextInt(300) * 1000;
                        AnalyzeLog.log("white list http request delayedTime:" + delayTime);
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Writes only the cache files, never hashMap.
                requestRemoteLocalWhiteListConfig();
            }
        }.start();
        // 读取远端缓存
        String configString = getRemoteLocalCache();
        // A cached remote whitelist that parses wins and the asset is not read; a parse failure
        // falls through to the asset.
        if (!TextUtils.isEmpty(configString)) {
            try {
                JSONObject jsonObj = new JSONObject(configString);
                jsonToMap(jsonObj);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 读取本地配置
        configString = getLocalWhiteListConfig();
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(configString);
            jsonToMap(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both cache files; File.delete returns false without error when a file is absent.
     */
    private void clearRemoteCache() {
        File cacheDir = getCacheDir();
        File remoteCacheFile = new File(cacheDir, REMOTE_CACHE_FILE_PATH);
        remoteCacheFile.delete();
        new File(cacheDir, LAST_MODIFIED).delete();
        AnalyzeLog.log("version change clear remote cache");
    }

    private File getCacheDir() {
        // Created on demand, so callers can open the cache files without checking for the folder.
        File dir = new File(context.getFilesDir(), "learninsAnalyze");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 是否在前台
     */
    private boolean isAppForeground() {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as background even if the app's process is in front.
        if (manager.inKeyguardRestrictedInputMode()) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemClock.sleep(10);
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null) {
            return false;
        }
        // Finds this app's own process in the running list; if it is not listed, the app counts as
        // background.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            if (appProcessInfo.pid != pid) {
                continue;
            }
            AnalyzeLog.log("importance:" + appProcessInfo.importance);
            return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    /**
     * Expects a top-level "whitelist" array whose entries hold event_name, sample and platform. A
     * missing sample becomes 0, which no drawn currentSample reaches, and a missing platform array
     * leaves platform null. A later entry with the same name replaces an earlier one.
     */
    private void jsonToMap(JSONObject jsonObj) {
        JSONArray jsonArray = jsonObj.optJSONArray("whitelist");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.optJSONObject(i);
            String eventName = jObj.optString("event_name");
            int sample = jObj.optInt("sample");
            JSONArray platformArray = jObj.optJSONArray("platform");
            EventSampleConfig config = new EventSampleConfig();
            config.setEventName(eventName);
            config.setSample(sample);
            if (platformArray != null) {
                String[] platform = new String[platformArray.length()];
                for (int p = 0; p < platformArray.length(); p++) {
                    platform[p] = platformArray.optString(p, "");
                }
                config.setPlatform(platform);
            }
            hashMap.put(eventName, config);
        }
    }

    /**
     * Reads the asset at localFilePath in 10 KB chunks; an empty path or an IO error yields null.
     */
    @Nullable
    private String getLocalWhiteListConfig() {
        if (TextUtils.isEmpty(localFilePath)) {
            return null;
        }
        try {
            AssetManager manager = context.getAssets();
            InputStream is = manager.open(localFilePath);
            BufferedInputStream bis = new BufferedInputStream(is);
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[10 * 1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            bis.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the dev or release host for a whitelist newer than the stored lastModified. On a 200
     * response, a null data.whitelist means nothing changed; otherwise the new last_modified,
     * defaulting to "0", and the whole data object are saved, so jsonToMap later finds whitelist
     * at its top level. Any exception is printed and dropped, and an opened connection is
     * disconnected in finally.
     */
    private void requestRemoteLocalWhiteListConfig() {
        HttpURLConnection conn = null;
        try {
            String host;
            if (devMode) {
                host = DEBUG_HOST;
            } else {
                host = RELEASE_HOST;
            }
            // 通过 lastModified 来更新白名单
            String lastModified = getLastModified();
            String urlStr = host + URL_PATH + "?productionId=" + productionId + "&version="
                    + versionName + "&lastModified=" + lastModified;
            AnalyzeLog.log("white list http request url:" + urlStr);
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
            conn.setReadTimeout(REQUEST_READ_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("platform", "android");
            String userAgent = "android/" + Build.VERSION.SDK_INT + " " + context.getPackageName() + "/" + versionName;
            conn.setRequestProperty(PARAMS_KEY_USER_AGENT, userAgent);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream in = conn.getInputStream();
                // The body is unzipped only when the response declares gzip, since asking for gzip
                // does not force it.
                if ("gzip".equals(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                String result = IOUtil.inputStream2String(in, "UTF-8");
                AnalyzeLog.log("result:" + result);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject == null) {
                    return;
                }
                // 检查返回值
                if (dataObject.isNull("whitelist")) {
                    // 内容未发生变化，不需要进行任何解析
                    AnalyzeLog.log("whitelist is not change");
                    return;
                }
                // 白名单有更新
                String newLastModified = dataObject.optString(LAST_MODIFIED, "0");
                AnalyzeLog.log("whitelist lastModified\uff1a" + newLastModified);
                saveLastModified(newLastModified);
                String s = dataObject.toString();
                AnalyzeLog.log("save whitelist\uff1a" + s);
                saveRemoteLocal(s);
            } else {
                AnalyzeLog.log("white list http request code :" + responseCode
                        + " msg:" + conn.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Nullable
    private String getLastModified() {
        File cacheDir = getCacheDir();
        File lastModifiedFile = new File(cacheDir, LAST_MODIFIED);
        if (!lastModifiedFile.exists()) {
            return "0";
        }
        try {
            return IOUtil.inputStream2String(new FileInputStream(lastModifiedFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    private void saveLastModified(String lastModified) {
        File cacheDir = getCacheDir();
        File lastModifiedFile = new File(cacheDir, LAST_MODIFIED);
        try {
            IOUtil.stringToOutputStream(lastModified, new FileOutputStream(lastModifiedFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private String getRemoteLocalCache() {
        File cacheDir = getCacheDir();
        File remoteCacheFile = new File(cacheDir, REMOTE_CACHE_FILE_PATH);
        if (!remoteCacheFile.exists()) {
            return null;
        }
        try {
            return IOUtil.inputStream2String(new FileInputStream(remoteCacheFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * FileOutputStream truncates the earlier copy before the new string is written.
     */
    private void saveRemoteLocal(String configString) {
        File cacheDir = getCacheDir();
        File remoteCacheFile = new File(cacheDir, REMOTE_CACHE_FILE_PATH);
        try {
            IOUtil.stringToOutputStream(configString, new FileOutputStream(remoteCacheFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDisable() {
        return disable;
    }

    @Nullable
    public EventSampleConfig getEventSampleConfig(@NonNull String eventName) {
        return hashMap.get(eventName);
    }

    /**
     * Passes when currentSample is at most the configured sample: with currentSample 37, sample 50
     * passes and sample 30 fails; for a drawn value, sample 100 always passes and sample 0 never
     * does.
     */
    public boolean checkSample(@NonNull EventSampleConfig config) {
        return currentSample <= config.getSample();
    }

    public int getCurrentSample() {
        return currentSample;
    }

    /**
     * Replaces the random draw; e.g. 1 makes every config with sample of 1 or more pass.
     */
    public void setCurrentSample(int currentSample) {
        this.currentSample = currentSample;
    }
}
