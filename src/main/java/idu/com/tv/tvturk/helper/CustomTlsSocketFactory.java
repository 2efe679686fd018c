package idu.com.tv.tvturk.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory whose sockets offer TLS 1.1 and 1.2 and trust the platform's certificate
 * authorities plus, when given, one extra certificate.
 */
public class CustomTlsSocketFactory extends SSLSocketFactory {
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    public CustomTlsSocketFactory(Certificate certificate) throws KeyManagementException, NoSuchAlgorithmException {
        trustManager = createTrustManager(certificate);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    private static X509TrustManager createTrustManager(Certificate certificate) throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
            if (certificate != null) {
                // The platform's authorities and the given certificate go into one key store.
                X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                int i = 0;
                for (X509Certificate ca : platform.getAcceptedIssuers()) {
                    keyStore.setCertificateEntry("ca" + i++, ca);
                }
                keyStore.setCertificateEntry("custom", certificate);
                factory.init(keyStore);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new KeyManagementException(e);
        }
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    public X509TrustManager getX509TrustManager() {
        return trustManager;
    }

    private Socket enableTls(Socket socket) {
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
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
