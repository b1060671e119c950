/*
 * Provides one shared TLS socket factory whose trust manager accepts every client and server
 * certificate chain without checking it. getInstance builds an SSLContext on its first call, under
 * the class lock, and wraps that context's socket factory. Every createSocket overload, and
 * openSocket, passes its arguments unchanged to the wrapped factory, so cipher suites and socket
 * behaviour come from the platform TLS provider.
 */
package com.ralberix.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets that accept any server certificate. Only for hubs with allowUntrustedSSLCerts set.
 */
public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Set on the first getInstance call and returned on every later call; it is only read or
     * written inside the synchronized getInstance.
     */
    private static TrustAllSocketFactory instance;

    /**
     * Socket factory of the SSLContext that getInstance set up; every socket and cipher-suite list
     * this class returns comes from it.
     */
    private final SSLSocketFactory factory;

    private TrustAllSocketFactory(SSLSocketFactory factory) {
        this.factory = factory;
    }

    /**
     * Synchronized so that first calls running at the same time build a single context. The
     * declared checked exceptions can only arise on the first call, while the context is being
     * built.
     */
    public static synchronized SSLSocketFactory getInstance() throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        if (instance == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave both to the installed providers'
            // defaults. Because the checks below return without throwing, any chain is taken as
            // trusted.
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // The empty array names no certificate authorities as accepted issuers.
                    return new X509Certificate[0];
                }
            }}, null);
            instance = new TrustAllSocketFactory(context.getSocketFactory());
        }
        return instance;
    }

    /**
     * Gives the same result as createSocket(host, port), under a name that does not override the
     * base class.
     */
    public Socket openSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
