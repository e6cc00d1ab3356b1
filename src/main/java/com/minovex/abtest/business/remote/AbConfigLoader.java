/*
 * Fetches the remote A/B parameter config over HTTPS and hands the parsed result to a listener.
 * The constructor builds the HTTP client and the endpoint URL once. request runs
 * requestAbFullConfig on the single background thread, parses its string with
 * AbFullConfig.getFromJson, and posts onResult or onFailed to the UI thread. requestAbFullConfig
 * turns every error into a null string, so failures reach the listener only when getFromJson
 * yields null.
 */
package com.minovex.abtest.business.remote;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.https.HttpsFixUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class AbConfigLoader {

    private final String mUrl;
    private final AbInitParams mAbInitParams;
    private final OkHttpClient mOkHttpClient;

    public AbConfigLoader(AbInitParams inAbInitParams) {
        mAbInitParams = inAbInitParams;
        // Each log line gets a fixed prefix; BODY logs full request and response bodies only when
        // showLog is set, and NONE silences the interceptor entirely.
        HttpLoggingInterceptor abLog = new HttpLoggingInterceptor(message -> AbTestLog.log("getRemoteConfig: " + message));
        if (inAbInitParams.isShowLog()) {
            abLog.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            abLog.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        OkHttpClient.Builder okBuilder = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(abLog)
                .retryOnConnectionFailure(true);
        mOkHttpClient = okBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        boolean isDebug = mAbInitParams.isDebug();
        String env = isDebug ? "https://api-test.config-host.example/" : "https://api.config-host.example/";
        // The stage flag is checked after the debug choice, so it overrides both the test and the
        // production host.
        if (AbDebugUtil.isIsRemoteStage()) {
            env = "https://api-stage.config-host.example/";
        }
        // The production id becomes a path segment, giving base host plus
        // "pm/abtest/v5/production/<id>/params".
        mUrl = env + "pm/abtest/v5/production/" + inAbInitParams.getProductionId() + "/params";
    }

    /**
     * Sends a GET with four query parameters and returns the JSON text of the response's top-level
     * "data" object; a non-2xx status, null or empty body, invalid JSON or a missing "data" key
     * all end in the catch and return null.
     */
    private String requestAbFullConfig(long localVersionCode, AbUserTagData abUserTagData) {
        try {
            // HttpUrl.parse returns null for a malformed URL; the resulting NullPointerException
            // is caught below and yields null.
            HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
            builder.addQueryParameter("expOriginType", AbCenterHelper.From.ABTEST_SDK.getName());
            builder.addQueryParameter("versionCode", String.valueOf(localVersionCode));
            builder.addQueryParameter("firstAppVersion", abUserTagData.getFirstAppVersion());
            builder.addQueryParameter("country", AbCenterUtil.getCountry(mAbInitParams.getContext()));

            String requestUrl = builder.build().toString();
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // execute blocks the calling thread, which is why request runs this on the background
            // thread.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("response not successful");
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("response body is null");
            }
            String bodyToString = body.string();
            if (TextUtils.isEmpty(bodyToString)) {
                throw new IOException("response body to string is null");
            }

            JSONObject dataObj = new JSONObject(bodyToString);
            return dataObj.getJSONObject("data").toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * With a null listener nothing is scheduled and no network request is made.
     */
    public void request(long localVersionCode, AbUserTagData abUserTagData, AbConfigListener abConfigListener) {
        if (abConfigListener == null) {
            return;
        }
        AbThreadUtil.runOnSingleThread(() -> {
            String remoteConfigStr = requestAbFullConfig(localVersionCode, abUserTagData);
            AbFullConfig abFullConfig = AbFullConfig.getFromJson(remoteConfigStr);
            if (abFullConfig == null) {
                AbThreadUtil.runOnUiThread(abConfigListener::onFailed);
            } else {
                AbThreadUtil.runOnUiThread(() -> abConfigListener.onResult(remoteConfigStr, abFullConfig));
            }
        });
    }

    /**
     * Both callbacks are invoked on the UI thread.
     */
    public interface AbConfigListener {

        void onResult(String configStr, AbFullConfig abFullConfig);

        void onFailed();
    }

}
