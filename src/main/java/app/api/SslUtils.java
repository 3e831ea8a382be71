/*
 * Builds an SSL socket factory and its matching X.509 trust manager from optional certificate
 * streams and an optional BKS client key store, and returns the two together in SslConfig so a
 * client can install both. Any checked failure is rethrown as IllegalStateException.
 */
package app.api;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL set-up for the API clients: trust the given certificates (or the system's when none),
 * and present a client key store when one is given.
 */
public class SslUtils {
    public static class SslConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig(InputStream[] certificates, InputStream keyStore, String password) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (certificates != null && certificates.length > 0) {
                KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty key store, which is needed before entries can
                // be added.
                trust.load(null, null);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                int i = 0;
                for (InputStream in : certificates) {
                    Certificate cert = cf.generateCertificate(in);
                    // Aliases cert0, cert1 and so on keep the entries distinct; each stream is
                    // closed once its certificate is read.
                    trust.setCertificateEntry("cert" + (i++), cert);
                    in.close();
                }
                tmf.init(trust);
            } else {
                // A null key store makes the factory use the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
            }
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            KeyManagerFactory kmf = null;
            if (keyStore != null) {
                KeyStore ks = KeyStore.getInstance("BKS");
                // A null password becomes an empty one; the same characters unlock both the store
                // and its keys.
                char[] pw = password == null ? new char[0] : password.toCharArray();
                ks.load(keyStore, pw);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // With no key manager, no client certificate is offered; a null random source lets the
            // provider pick its default.
            context.init(kmf == null ? null : kmf.getKeyManagers(), new TrustManager[]{trustManager}, null);
            SslConfig config = new SslConfig();
            config.sslSocketFactory = context.getSocketFactory();
            config.trustManager = trustManager;
            return config;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
