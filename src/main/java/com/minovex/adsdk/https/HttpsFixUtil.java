/*
 * Returns an OkHttp builder; on Android before 5.0 it is given an SSL socket factory built from
 * the platform's default trust managers.
 */
package com.minovex.adsdk.https;

import android.os.Build;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsFixUtil {

    public static OkHttpClient.Builder getFixHttpsBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // android 5.0以上版本支持TLS1.2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return builder;
        }
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificate store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLSocketFactoryCompat sslSocketFactoryCompat = new SSLSocketFactoryCompat(
                    trustManagers
            );
            builder.sslSocketFactory(sslSocketFactoryCompat, (X509TrustManager) trustManagers[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder;
    }

}
