package com.fenlatro.lthfs

import org.robolectric.RuntimeEnvironment
import io.agora.fpa.proxy.FpaChainInfo
import io.agora.fpa.proxy.FpaHttpProxyChainConfig
import io.agora.fpa.proxy.FpaProxyService
import io.agora.fpa.proxy.FpaProxyServiceConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Agora FPA proxy service (job 16), over the native stand-in; kept on the default sandbox config. */
class FpaProxyTest : AppTest() {

    private val service = FpaProxyService.getInstance()
    private val logFile = RuntimeEnvironment.getApplication().cacheDir.absolutePath + "/fpa.log"

    private fun refused(block: () -> Unit): String? =
        try { block(); null } catch (e: Exception) { e.message }

    @Test
    fun startAnswersPortsAndDiagnosisThenStops() {
        assertEquals(0, service.start(FpaProxyServiceConfig.Builder(logFile).setAppId("app").setToken("t").build()))
        val httpPort = service.getHttpProxyPort()
        assertTrue(httpPort in 1..65535)
        assertEquals(0, service.setParameters("{}"))

        assertEquals(0, service.setOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig.Builder()
            .addChainInfo(7, "example.com", 443, true).fallbackWhenNoChainAvailable(false).build()))
        val chain = FpaChainInfo(7, "example.com", 443, true)
        val port = service.getTransparentProxyPort(chain)
        assertTrue(port > 0 && port != httpPort)
        assertEquals(port, service.getTransparentProxyPort(chain))
        // a chain the config does not name, with fallback off in the config, gets no port
        assertEquals(-1, service.getTransparentProxyPort(FpaChainInfo(8, "example.com", 443, true)))

        val info = service.getDiagnosisInfo()
        assertEquals(32, info.installId.length)
        assertEquals(32, info.instanceId.length)

        service.stop()
        assertEquals(-1, service.getHttpProxyPort())
        assertEquals(-1, service.setParameters("{}"))
    }

    @Test
    fun startChecksItsConfig() {
        assertEquals("must have a config instance", refused { service.start(java.util.Optional.empty<FpaProxyServiceConfig>().orElse(null)) })
        assertEquals("appId and token not empty", refused { service.start(FpaProxyServiceConfig.Builder(logFile).build()) })
        assertEquals("appId and token not empty", refused { service.start(FpaProxyServiceConfig.Builder(logFile).setAppId("").build()) })
        assertNotEquals(null, refused { FpaProxyServiceConfig.Builder("") })
        // a chain config without chains and a missing chain never reach the service
        assertEquals(-1, service.setOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig.Builder().build()))
        assertEquals(-1, service.getTransparentProxyPort(null))
    }
}
