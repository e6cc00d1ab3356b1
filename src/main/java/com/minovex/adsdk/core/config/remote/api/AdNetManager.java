/*
 * Holds one Retrofit service for config requests, built lazily on first use from the supplied
 * InitParameter. The client starts from the HttpsFixUtil builder and adds 30-second timeouts,
 * retry on connection failure and a logging interceptor. Responses come back as plain strings
 * through RxJava 2 call types.
 */
package com.minovex.adsdk.core.config.remote.api;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.https.HttpsFixUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdNetManager {

    private static final String TAG = "ADSDK_AdNetManager";

    private static volatile AdNetManager sAdNetManager;
    private IAdRequestService mIadService;

    private AdNetManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static AdNetManager getInstance() {
        if (sAdNetManager == null) {
            synchronized (AdNetManager.class) {
                if (sAdNetManager == null) {
                    sAdNetManager = new AdNetManager();
                }
            }
        }
        return sAdNetManager;
    }

    /**
     * The parameter is used only on a call that finds no service yet. Later calls return that
     * service and ignore their argument, including its base URL.
     */
    public IAdRequestService getIAdService(InitParameter initParameter) {
        if (mIadService == null) {
            init(initParameter);
        }
        return mIadService;
    }

    public void init(InitParameter initParameter) {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor(s -> LogUtil.i(TAG, "retrofitBack = " + s));
        // Full request and response bodies are logged only when InitParameter asks for logs.
        if (initParameter.isShowLog()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        OkHttpClient.Builder builder = HttpsFixUtil.getFixHttpsBuilder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(initParameter.getBaseUrl())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mIadService = retrofit.create(IAdRequestService.class);
    }
}
