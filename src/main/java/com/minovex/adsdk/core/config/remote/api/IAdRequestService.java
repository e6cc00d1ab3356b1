/*
 * Declares the config server's two Retrofit GET calls, one for the ad config and one for the UAC
 * config. Each fills the production id into the path and takes caller-built headers and query
 * parameters.
 */
package com.minovex.adsdk.core.config.remote.api;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The config server's API. Each answer is a raw JSON string whose "data" object is the config.
 */
public interface IAdRequestService {

    /**
     * Returns an RxJava Observable, so no request is sent until something subscribes to it.
     */
    @GET("config/{productionId}/ad")
    Observable<String> getAdConfig(@Path("productionId") String productionId,
                                   @HeaderMap Map<String, String> headers,
                                   @QueryMap Map<String, String> params);

    @GET("config/{productionId}/uac")
    Observable<String> getAdUac(@Path("productionId") String productionId,
                                @HeaderMap Map<String, String> headers,
                                @QueryMap Map<String, String> params);
}
