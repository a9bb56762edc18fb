/*
 * An SSLSocketFactory that sends every socket creation to a TLS context built around one given
 * X509TrustManager. It then adjusts each returned socket to switch on TLSv1.2 when the socket
 * supports it but has it disabled. Cipher-suite queries pass straight through to the inner
 * factory. The constructor throws IllegalStateException if the context cannot be obtained or
 * initialised.
 */
package com.briretix.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 以给定 TrustManager 建立的 SSLSocketFactory; 旧系统 (Android 4.x) 上默认未开启的 TLSv1.2 在这里打开
 */
public class SSL extends SSLSocketFactory {

    private static final String TLS_V12 = "TLSv1.2";

    private final SSLSocketFactory factory;

    public SSL(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom make the provider fall back to its
            // defaults for those. Certificate trust is decided by the given manager.
            context.init(null, new TrustManager[]{trustManager}, null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
        // This overload layers TLS over an already connected socket s. autoClose decides whether
        // closing the TLS socket also closes s.
        return enableTls12(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(factory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            // The array is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and add on it would throw UnsupportedOperationException.
            List<String> enabled = new ArrayList<String>(Arrays.asList(ssl.getEnabledProtocols()));
            // TLSv1.2 is added only when it is absent and supported, because enabling an
            // unsupported protocol throws IllegalArgumentException. For example, enabled {TLSv1}
            // with supported {TLSv1, TLSv1.1, TLSv1.2} becomes {TLSv1, TLSv1.2}.
            if (!enabled.contains(TLS_V12) && Arrays.asList(ssl.getSupportedProtocols()).contains(TLS_V12)) {
                enabled.add(TLS_V12);
                ssl.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return socket;
    }
}
