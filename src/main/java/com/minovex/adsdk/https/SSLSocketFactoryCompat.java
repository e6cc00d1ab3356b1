/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers. Every
 * createSocket call goes through enableTls, so each returned socket has exactly TLS 1.1 and 1.2
 * enabled. Cipher suite queries go to the wrapped factory unchanged.
 */
package com.minovex.adsdk.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Turns TLS 1.1 and 1.2 on for every socket: below API 21 the platform has them but leaves them
 * off.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the whole list, so any protocol not named here, TLS 1.0 or 1.3
     * among them, is off on these sockets. If the device supports neither name, the call throws
     * IllegalArgumentException.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    public SSLSocketFactoryCompat(TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers, no client certificate is sent. A null SecureRandom lets the
        // platform pick its default source.
        sslContext.init(null, trustManagers, null);
        mDelegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    /**
     * This overload layers TLS over a socket that is already connected, as with a proxy tunnel.
     * autoClose decides whether closing the TLS socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // The factory methods are typed to return Socket. The check leaves a non-TLS socket as it
        // is, since it has no protocols to set.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }
}
