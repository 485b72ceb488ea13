/*
 * Tests of the FPA proxy service singleton: starting it from a config, the HTTP proxy port,
 * transparent ports per chain, the listener's events, and stopping. Since getInstance returns one
 * shared service, tests that start it stop it again, in a finally block when relaying is involved.
 * Relay threads report to the listener, which puts one line per event on a blocking queue; the
 * tests read it in order with timed polls. A local HTTP server on a free port is the destination
 * for the relay tests.
 */
package com.fenlatro.lthfs

import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import io.agora.fpa.proxy.FailedReason
import io.agora.fpa.proxy.FpaChainInfo
import io.agora.fpa.proxy.FpaHttpProxyChainConfig
import io.agora.fpa.proxy.FpaProxyConnectionInfo
import io.agora.fpa.proxy.FpaProxyService
import io.agora.fpa.proxy.FpaProxyServiceConfig
import io.agora.fpa.proxy.IFpaServiceListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The Agora FPA proxy service (job 16), over the native stand-in; kept on the default sandbox config. */
class FpaProxyTest : AppTest() {

    /**
     * One shared instance across all tests, so state left by one test reaches the next unless it
     * is stopped.
     */
    private val service = FpaProxyService.getInstance()
    private val logFile = RuntimeEnvironment.getApplication().cacheDir.absolutePath + "/fpa.log"

    /**
     * Gives the exception's message, or null when the block returns normally.
     */
    private fun refused(block: () -> Unit): String? =
        try { block(); null } catch (e: Exception) { e.message }

    /** What the listener hears, one line an event, from the relay threads. */
    private val events = LinkedBlockingQueue<String>()

    /**
     * The listener is set before start so that no event from the relay threads is missed. Each
     * event line names the proxy type and either the destination or the failure reason.
     */
    private fun startListening() {
        service.setListener(object : IFpaServiceListener {
            override fun onConnected(info: FpaProxyConnectionInfo?) =
                events.put("connected ${info!!.proxy_type} ${info.dst_ip_or_domain}:${info.dest_port}")
            override fun onDisconnectedAndFallback(info: FpaProxyConnectionInfo?, reason: FailedReason) =
                events.put("fallback ${info!!.proxy_type} $reason")
            override fun onConnectionFailed(info: FpaProxyConnectionInfo?, reason: FailedReason) =
                events.put("failed ${info!!.proxy_type} $reason")
        })
        service.start(FpaProxyServiceConfig.Builder(logFile).setAppId("app").build())
    }

    /**
     * Polls count times, each for up to 5 s. A missing event shows up as null, so the list
     * comparison fails instead of hanging.
     */
    private fun heard(count: Int) = List(count) { events.poll(5, TimeUnit.SECONDS) }

    @Test
    fun startAnswersPortsAndDiagnosisThenStops() {
        // Start answers 0 on success.
        assertEquals(0, service.start(FpaProxyServiceConfig.Builder(logFile).setAppId("app").setToken("t").build()))
        val httpPort = service.getHttpProxyPort()
        assertTrue(httpPort in 1..65535)
        assertEquals(0, service.setParameters("{}"))

        assertEquals(0, service.setOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig.Builder()
            .addChainInfo(7, "example.com", 443, true).fallbackWhenNoChainAvailable(false).build()))
        val chain = FpaChainInfo(7, "example.com", 443, true)
        val port = service.getTransparentProxyPort(chain)
        assertTrue(port > 0 && port != httpPort)
        // Asking again for the same chain gives the same port.
        assertEquals(port, service.getTransparentProxyPort(chain))
        // a chain the config does not name, with fallback off in the config, gets no port
        assertEquals(-1, service.getTransparentProxyPort(FpaChainInfo(8, "example.com", 443, true)))

        val info = service.getDiagnosisInfo()
        // Both identifiers are 32 characters long.
        assertEquals(32, info.installId.length)
        assertEquals(32, info.instanceId.length)

        service.stop()
        // After stop, port lookups and parameters both answer -1.
        assertEquals(-1, service.getHttpProxyPort())
        assertEquals(-1, service.setParameters("{}"))
    }

    @Test
    fun startChecksItsConfig() {
        // Optional.empty().orElse(null) hands start a null config.
        assertEquals("must have a config instance", refused { service.start(java.util.Optional.empty<FpaProxyServiceConfig>().orElse(null)) })
        assertEquals("appId and token not empty", refused { service.start(FpaProxyServiceConfig.Builder(logFile).build()) })
        assertEquals("appId and token not empty", refused { service.start(FpaProxyServiceConfig.Builder(logFile).setAppId("").build()) })
        // An empty log path is refused by the Builder itself.
        assertNotEquals(null, refused { FpaProxyServiceConfig.Builder("") })
        // a chain config without chains and a missing chain never reach the service
        assertEquals(-1, service.setOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig.Builder().build()))
        assertEquals(-1, service.getTransparentProxyPort(null))
    }

    @Test
    fun portsRelayDirectToTheirDestinationAndTellTheListener() {
        // Binds port 0 to get a free port. Every path is answered with "page " followed by the
        // path, so each reply shows which request came through.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "page ${ex.requestURI.path}".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val port = site.address.port
        // Declared outside the try so the check after the finally can still use the port.
        val httpPort: Int
        try {
            startListening()
            httpPort = service.getHttpProxyPort()
            val viaProxy = OkHttpClient.Builder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", httpPort)))
                .callTimeout(10, TimeUnit.SECONDS).build()
            assertEquals("page /a", viaProxy.newCall(Request.Builder().url("http://127.0.0.1:$port/a").build()).execute().body!!.string())
            // No chain config was set in this test, so the request goes direct: a connect event,
            // then a fallback for the missing chain id.
            assertEquals(listOf("connected http 127.0.0.1:$port", "fallback http FPA_FAILED_REASON_NO_CHAIN_ID_MATCH"), heard(2))

            // a tunnel: the client's bytes after CONNECT's head go through it too
            Socket("127.0.0.1", httpPort).use { s ->
                s.soTimeout = 10000
                // CONNECT's head and a GET are sent in one write. The reply must hold the tunnel's
                // 200 line and then the site's own response. "Connection: close" lets readBytes
                // end when the site closes.
                s.getOutputStream().write("CONNECT 127.0.0.1:$port HTTP/1.1\r\n\r\nGET /b HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".toByteArray())
                val reply = s.getInputStream().readBytes().decodeToString()
                assertTrue(reply, reply.startsWith("HTTP/1.1 200 Connection Established\r\n\r\nHTTP/1.1 200") && reply.endsWith("page /b"))
            }
            assertEquals(listOf("connected http 127.0.0.1:$port", "fallback http FPA_FAILED_REASON_NO_CHAIN_ID_MATCH"), heard(2))

            // Chain 7 points at the local site; the transparent port is then used in the URL as if
            // it were the site itself.
            val transparent = service.getTransparentProxyPort(FpaChainInfo(7, "127.0.0.1", port, true))
            assertEquals("page /c", OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:$transparent/c").build()).execute().body!!.string())
            assertEquals(listOf("connected transparent 127.0.0.1:$port", "fallback transparent FPA_FAILED_REASON_NO_CHAIN_ID_MATCH"), heard(2))
        } finally {
            service.stop()
            site.stop(0)
        }
        // Once stopped, the HTTP proxy port no longer accepts connections.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", httpPort).close() }
    }

    @Test
    fun anUnreachableDestinationFailsAndClosesTheClient() {
        // Binds a free port and closes it at once, giving a port with nothing listening.
        val closed = ServerSocket(0).use { it.localPort }
        try {
            startListening()
            Socket("127.0.0.1", service.getTransparentProxyPort(FpaChainInfo(9, "127.0.0.1", closed, true))).use { s ->
                s.soTimeout = 10000
                // A read of -1 shows the proxy closed the client after the destination connect
                // failed.
                assertEquals(-1, s.getInputStream().read())
            }
            assertEquals(listOf("connected transparent 127.0.0.1:$closed", "failed transparent FPA_FAILED_REASON_SOCKET_CONNECT"), heard(2))
        } finally {
            service.stop()
        }
    }
}
