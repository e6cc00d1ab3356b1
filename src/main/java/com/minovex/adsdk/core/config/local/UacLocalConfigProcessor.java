/*
 * Loads the stored UAC config for the local-processor base class, which supplies the file path,
 * asset path and the final check. getConfig parses the JSON text and records its uacVersionId so
 * that the next remote request can send it. checkLastLocalConfig rejects an earlier saved config
 * that CheckAdConfig.checkUac does not accept.
 */
package com.minovex.adsdk.core.config.local;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.utils.ConfigUtils;

import java.io.File;

import org.json.JSONObject;

public class UacLocalConfigProcessor extends AbsLocalConfigProcessor {
	private final String TAG = "AbsLocalConfig_UacLocalConfig";

	public UacLocalConfigProcessor(InitParameter initParameter) {
		super(initParameter);
	}

	@Override
	File getLocalFile() {
		return new File(getInitParameter().getLocalUacFilePath());
	}

	@Override
	String getAssetsPath() {
		return getInitParameter().getLocalUacPath();
	}

	@Override
	String getConfig() throws Exception {
		String config = getFileJson();
		// Malformed text throws here, before any version id is stored.
		JSONObject object = new JSONObject(config);
		if (LogUtil.isShowLog()) {
			LogUtil.i(TAG, "getLocalAdUac success：" + config);
		}
		// A config without uacVersionId records "0". The next remote request then sends "0", and
		// any other server id counts as a change.
		String uacVersionId = object.optString("uacVersionId", "0");
		ConfigUtils.setUacVersionId(getInitParameter().getContext(), uacVersionId);
		return config;
	}

	@Override
	void checkLastLocalConfig(String configJson) throws Exception {
		JSONObject object = new JSONObject(configJson);
		CheckAdConfig.checkUac(object);
	}
}
