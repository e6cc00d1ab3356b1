/*
 * Ad-specific local config loader. A saved file is validated with CheckAdConfig.checkConfig. The
 * bundled asset is chosen by matching the device against the rule list in domain_config.json,
 * falling back to ad_config_global.json under the same asset prefix. getConfig then validates the
 * chosen text again and records its configId before returning the raw JSON.
 */
package com.minovex.adsdk.core.config.local;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.area.compare.MinVersionCompare;
import com.minovex.adsdk.core.config.parse.AdConfig;
import com.minovex.adsdk.core.config.parse.AdUserDomain;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLocalConfigProcessor extends AbsLocalConfigProcessor {

    private final String TAG = "AbsLocalConfig_AdLocalConfig";

    private final static String DEFAULT_ASSET_AD_CONFIG_FILE_NAME = "ad_config_global.json";

    public AdLocalConfigProcessor(InitParameter initParameter) {
        super(initParameter);
    }

    @Override
    void checkLastLocalConfig(String jsonStr) throws Exception {
        CheckAdConfig.checkConfig(new JSONObject(jsonStr));
    }

    /**
     * local 配置文件名称
     *
     * @return 配置文件名称
     */
    @Override
    String getAssetsPath() {
        // A debug test config path wins over both the domain match and the global default.
        if (AdDebugManager.get().isTestAdConfig()) {
            // 测试配置文件
            return AdDebugManager.get().getTestAdConfigPath();
        }

        String defaultConfigPath = mInitParameter.getLocalDomainConfigPath() + DEFAULT_ASSET_AD_CONFIG_FILE_NAME;

        try {
            // Any parse error in the lookup, such as a malformed domain_config.json or an entry
            // without configFileName, is caught below and also yields the global default.
            String configPath = getUserDomainConfigPath();
            if (TextUtils.isEmpty(configPath)) {
                // 未匹配到有效配置，使用global默认配置
                return defaultConfigPath;
            }

            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "domain ad config path：" + configPath);
            }
            return configPath;
        } catch (Throwable e) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "domain ad config parse error：" + e.toString());
            }
            e.printStackTrace();
            return defaultConfigPath;
        }
    }

    @Nullable
    private String getUserDomainConfigPath() throws JSONException {
        String localDomainConfigPath = getInitParameter().getLocalDomainConfigPath();
        // The rule file and the chosen config file share the localDomainConfigPath prefix: a
        // prefix P gives P + domain_config.json here and P + configFileName on a match.
        String fileContent = FileUtils.readAssetFileContent(mInitParameter.getContext(), localDomainConfigPath + "domain_config.json");

        JSONArray array = new JSONArray(fileContent);

        List<AdUserDomain> adUserDomains = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AdUserDomain domain = AdUserDomain.fromJson(array.getJSONObject(i));
            adUserDomains.add(domain);
        }

        // 找到最匹配的domain
        AdUserDomain matchedDomain = null;

        // 存多个 找出最匹配的
        for (AdUserDomain adUserDomain : adUserDomains) {
            // Entries failing the MinVersionCompare conditions are skipped; among the rest the
            // first is kept and switchDomain(candidate, current) decides whether a later one
            // replaces it, so with entries A and B both matching, B wins only if switchDomain(B,
            // A) is true.
            IAreaCompare areaCompare = new MinVersionCompare();
            if (areaCompare.isDomainConfigNotMatching(mInitParameter, adUserDomain)) {
                // 条件不匹配 忽略该配置文件Domain
                continue;
            }

            // 初次 或者符合当前条件 置为最匹配的domain
            if (matchedDomain == null || areaCompare.switchDomain(adUserDomain, matchedDomain)) {
                matchedDomain = adUserDomain;
            }

        }

        if (matchedDomain != null) {
            LogUtil.i(TAG, matchedDomain.getDomainName());
            return getInitParameter().getLocalDomainConfigPath() + matchedDomain.getAssetConfigFileName();
        }
        // A null result when no entry matches makes getAssetsPath use the global default.
        return null;
    }


    @Override
    String getConfig() throws Exception {
        // Called on every load before getFileJson, so anything it removes is already gone when the
        // text is chosen.
        MediationConfigRepository.get().deleteOldFile(getInitParameter().getContext());

        String json = getFileJson();
        // An empty result from getFileJson is {}, which fails checkConfig because configId is
        // missing, so getConfig throws rather than returning an empty config.
        JSONObject config = new JSONObject(json);

        // 当前配置
        CheckAdConfig.checkConfig(config);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "getLocalAdConfig success：" + json);
        }
        // 存储 configId
        String configId = config.getString(AdConfig.CONFIG_ID);
        ConfigUtils.setConfigId(getInitParameter().getContext(), configId);
        return json;
    }

    @Override
    File getLocalFile() {
        // Both checkLastLocalConfig and getFileJson go through this method, so they look at the
        // same file for the current context.
        String adConfigFilePath = MediationConfigRepository.get()
                .getAdConfigFilePath(getInitParameter().getContext());
        return new File(adConfigFilePath);
    }

}
