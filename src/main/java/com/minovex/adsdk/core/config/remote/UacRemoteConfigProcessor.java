/*
 * Fetches the UAC config from the server, sending the stored uacVersionId, and reports the result
 * to a listener. When the returned id equals the stored one, the config is marked unchanged and
 * nothing is written. Otherwise it is validated, saved to the shared local UAC file, and its id
 * stored. Any failure in the chain goes to the listener's fail callback.
 */
package com.minovex.adsdk.core.config.remote;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.utils.ConfigUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UacRemoteConfigProcessor extends AbsRemoteConfigProcessor {
	private final String TAG = "AbsRemoteConfig_UacRemoteConfig";

	public UacRemoteConfigProcessor(InitParameter initParameter) {
		super(initParameter);
	}

	@Override
	File getLocalFile() {
		return new File(getInitParameter().getLocalUacFilePath());
	}

	/** 请求头 **/
	@Override
	Map<String, String> getRequestHeader() {
		Map<String, String> header = new HashMap<>();
		// The header takes the form "Android/<platformVersion> <packageName>/<versionName>".
		header.put("User-Agent", "Android/" + getInitParameter().getPlatformVersion() + " "
			+ getInitParameter().getPackageName() + "/" + getInitParameter().getVersionName());
		return header;
	}

	/** 请求参数 **/
	@Override
	Map<String, String> getRequestParameter() {
		Map<String, String> param = new HashMap<>();
		// The server receives the id of the config this device already holds.
		param.put("uacVersionId",
			ConfigUtils.getUacVersionId(getInitParameter().getContext()));
		return param;
	}

	/** 请求配置 **/
	@SuppressLint("CheckResult")
	@Override
	public void request(final GetRemoteConfigListener listener) {
		getAdRequestService()
			.getAdUac(getProductionId(), getRequestHeader(), getRequestParameter())
			.map(s -> {
				// The config must sit under "data". If it is missing, the chain throws and the
				// listener's onFailInThread is called.
				JSONObject object = new JSONObject(s).getJSONObject("data");
				String config = object.toString();
				if (LogUtil.isShowLog()) {
					LogUtil.i(TAG, "getRemoteAdUac: " + config);
				}
				RemoteConfig remoteConfig = new RemoteConfig();
				remoteConfig.setData(config);
				// Unlike the local path's optString, getString throws when the id is absent.
				String uacVersionId = object.getString("uacVersionId");
				if (TextUtils.equals(ConfigUtils.getUacVersionId(getInitParameter().getContext()),
					uacVersionId)) {
					remoteConfig.setChange(false);
					if (LogUtil.isShowLog()) {
						LogUtil.i(TAG, "getRemoteAdUac not change, uacVersionId: " + uacVersionId);
					}
				} else {
					// Validation runs before saving. An invalid config throws, so neither the file
					// nor the stored id changes.
					CheckAdConfig.checkUac(object);
					remoteConfig.setChange(true);
					saveRemoteJsonToFile(config);
					// The id is stored only after the file is saved. A failed save leaves the old
					// id in place, so the next request sees a change again.
					ConfigUtils.setUacVersionId(getInitParameter().getContext(), uacVersionId);
				}
				return remoteConfig;
			})
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.computation())
			.subscribe(remoteConfig -> {
				// A null listener still gets the fetch, validation and save, only without a
				// callback.
				if (listener != null) {
					listener.onSuccessInThread(remoteConfig);
				}
			}, e -> {
				if (listener != null) {
					listener.onFailInThread(getConfigError(e));
				}
			});
	}
}
