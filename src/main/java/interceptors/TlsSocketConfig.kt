/*
 * Builds a TLS socket factory and its X509 trust manager from the platform's default trust store,
 * to hand to an HTTP client together.
 */
package interceptors

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS that trusts what the platform trusts, and nothing more.
 */
class TlsSocketConfig {

    /**
     * A null KeyStore makes the factory load the system's default CA certificates; first() throws
     * if it returns no X509 manager.
     */
    private val trustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()

    fun getTrustManager(): X509TrustManager = trustManager

    fun getSocketFactory(): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory
}
