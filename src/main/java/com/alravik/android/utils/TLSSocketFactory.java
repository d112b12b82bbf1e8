/*
 * Wraps another SSLSocketFactory and sets TLSv1.1 and TLSv1.2 as the enabled protocols on every
 * socket it creates. enableTLSCompatibility builds that wrapped factory from a TLSv1.2 SSLContext
 * and the system trust managers, and installs it on an OkHttp builder only on API levels below
 * LOLLIPOP_MR1. Every createSocket overload passes its arguments straight to the delegate, then
 * sends the result through enableTLS. Cipher suite queries are delegated unchanged.
 */
package com.alravik.android.utils;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Turns TLS 1.1 and 1.2 on for the sockets it makes; Android before 5.1 supports them but leaves
 * them off.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the whole enabled list, so sockets from this factory offer
     * exactly these two versions.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};
    private final SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * On Android before 5.1 the builder gets this factory; later versions need nothing.
     */
    public static OkHttpClient.Builder enableTLSCompatibility(OkHttpClient.Builder builder) {
        // LOLLIPOP_MR1 is API 22, so API 21 and below get the wrapper; newer devices get the
        // builder back untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore initialises the factory with the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                TrustManager[] managers = tmf.getTrustManagers();
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                context.init(null, managers, null);
                // OkHttp takes the trust manager alongside the factory; the first default trust
                // manager is used as the X509TrustManager.
                builder.sslSocketFactory(new TLSSocketFactory(context.getSocketFactory()), (X509TrustManager) managers[0]);
            } catch (GeneralSecurityException e) {
                // On failure, the builder is returned without a custom factory.
                e.printStackTrace();
            }
        }
        return builder;
    }

    private Socket enableTLS(Socket socket) {
        // Plain sockets pass through without change.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This layers TLS over an existing connected socket s, for example one opened through a
        // proxy.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }
}
