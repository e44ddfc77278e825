/*
 * Wraps another SSLSocketFactory so that every socket it creates only allows TLS 1.2. Each
 * createSocket overload forwards its arguments to the delegate and passes the result through
 * patch. patch narrows the enabled protocols on SSLSocket results and returns other sockets
 * unchanged. Cipher suite lists come straight from the delegate. The delegate must be set before
 * any call, because each method dereferences it with !!.
 */
package org.melvimex.accatoolkit.helpers

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket factory that restricts the sockets created by its delegate to TLS v1.2.
 */
class Tls12SocketFactory(var delegate: SSLSocketFactory?) : SSLSocketFactory() {

    private val TLS_V12_ONLY = arrayOf("TLSv1.2")

    /**
     * Layers TLS over the existing socket s; autoClose decides whether closing the result also
     * closes s.
     */
    @Throws(IOException::class)
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) =
        patch(delegate!!.createSocket(s, host, port, autoClose))

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String?, port: Int) =
        patch(delegate!!.createSocket(host, port))

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        patch(delegate!!.createSocket(host, port, localHost, localPort))

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress?, port: Int) =
        patch(delegate!!.createSocket(host, port))

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int) =
        patch(delegate!!.createSocket(address, port, localAddress, localPort))

    /**
     * Replaces the whole enabled list rather than adding to it; SSLSocket throws
     * IllegalArgumentException if the socket does not support TLSv1.2.
     */
    private fun patch(s: Socket) = s.apply { if (s is SSLSocket) s.enabledProtocols = TLS_V12_ONLY }

    /**
     * Cipher suites are not restricted, only protocols.
     */
    override fun getDefaultCipherSuites() = delegate!!.defaultCipherSuites
    override fun getSupportedCipherSuites() = delegate!!.supportedCipherSuites
}
