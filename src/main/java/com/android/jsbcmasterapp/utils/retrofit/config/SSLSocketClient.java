/*
 * Builds the TLS socket factory and the hostname verifier for HTTPS clients.
 */
package com.android.jsbcmasterapp.utils.retrofit.config;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS 配置：系统信任的证书和默认的主机名校验
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        try {
            // 取首选的安全提供者（设备上为 Conscrypt），OkHttp 才能从工厂中取到 TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS", Security.getProviders()[0]);
            // The null arguments make the context use the default key managers, the platform's
            // trusted certificates and default randomness.
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A failure to create the context is rethrown unchecked, so client setup fails instead
            // of going on without TLS.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
