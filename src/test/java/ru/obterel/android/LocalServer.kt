/*
 * Makes the JVM trust one generated certificate and serves that certificate over HTTPS from a
 * local mock server. Touching the object runs its init. The init writes the certificate into a
 * temporary PKCS12 trust store and points the javax.net.ssl properties at it. start then binds a
 * MockWebServer with the same certificate, so a client built after the init accepts the handshake.
 */
package ru.obterel.android

import okhttp3.Protocol
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore

/**
 * HTTPS on 127.0.0.1:443 for the hosts that the code names, which the tests' hosts file points at
 * this machine. The platform trusts the server's certificate through javax.net.ssl.trustStore.
 */
object LocalServer {

    /**
     * One instance is shared, so the certificate trusted in init is exactly the one the server
     * presents.
     */
    private val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("app-mobile.example")
        .addSubjectAlternativeName("log-collector.example")
        .build()

    init {
        val file = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null)
            setCertificateEntry("local", certificate.certificate)
            file.outputStream().use { store(it, "local".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "local")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun start(): MockWebServer = MockWebServer().apply {
        protocols = listOf(Protocol.HTTP_1_1)
        useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        // Port 443 lets https URLs without a port reach this server.
        start(InetAddress.getByName("127.0.0.1"), 443)
    }
}
