package com.galriria.vpn.core

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.galriria.vpn.App
import com.galriria.vpn.data.LocalServer
import com.galriria.vpn.data.ReserveCfg
import com.galriria.vpn.data.ReserveStore
import com.galriria.vpn.data.Subscription
import com.galriria.vpn.data.ServerConfig
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.serialization.json.Json
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
class GalririaVpnServiceTest : LocalServer() {
    /**
     * Built on the first delivered intent and reused for later ones, so every command reaches one
     * service instance. It is destroyed in teardown.
     */
    private var service: ServiceController<GalririaVpnService>? = null
    private val app get() = App.instance

    // Nothing but 127.0.0.1 is reachable by HTTP from these tests: any other host goes to a closed local port.
    private val selector = ProxySelector.getDefault()

    @Before fun onlyThisMachine() {
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(
                if (uri.host == "127.0.0.1") Proxy.NO_PROXY else Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            // Failed connections are not retried; the request simply fails.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
    }

    @After fun stopService() {
        // Teardown stops any connection, delivers the resulting stop intent, and waits for
        // Disconnected before destroying the service. Destroying first would leave the stop
        // command undelivered.
        if (VpnManager.state.value != VpnManager.State.Disconnected) VpnManager.stop(app)
        deliverStarted()
        until { VpnManager.state.value == VpnManager.State.Disconnected }
        service?.destroy()
        ProxySelector.setDefault(selector)
    }

    /** Loads the list and the config from the server, whose config points the probes at its generate_204. */
    private fun load() = onMain { VpnManager.loadLocations(app) }

    /** Hands the service every intent the app started it with, as the system would. */
    private fun deliverStarted() {
        while (true) {
            // Taking the next started service removes it from the shadow queue, so the loop ends
            // once every queued intent has been delivered.
            val i = shadowOf(app).nextStartedService ?: return
            // Only the first intent builds and creates the service; later intents go to the same
            // controller.
            val s = service ?: Robolectric.buildService(GalririaVpnService::class.java, i).create().also { service = it }
            s.withIntent(i).startCommand(0, 1)
        }
    }

    private fun until(ms: Long = 15_000, cond: () -> Boolean) {
        // The deadline is 15 s of wall-clock time. Each pass runs the tasks that are due on the
        // main looper without moving its clock, unlike waitFor.
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun connect() {
        VpnManager.start(app)
        // The start may be queued asynchronously, so this waits until an intent is pending or the
        // state has left Connecting before delivering.
        until { shadowOf(app).peekNextStartedService() != null || VpnManager.state.value != VpnManager.State.Connecting }
        deliverStarted()
    }

    private fun closedPort() = ServerSocket(0).use { it.localPort }

    private fun cfg(id: String, port: Int) =
        ServerConfig(id = id, name = id, port = port, uuid = "u-$id", publicKey = "k-$id", endpoints = listOf("127.0.0.1"))

    @Test
    fun connectsAutomaticallyCountsQuotaReportsAndDisconnects() {
        load()
        // Sets a baseline of 1_000 bytes sent and 1_000 received before reading the quota.
        ShadowTrafficStats.setTotalTxBytes(1_000); ShadowTrafficStats.setTotalRxBytes(1_000)
        val before = Quota.refresh()
        connect()
        assertEquals(VpnManager.State.Connecting, VpnManager.state.value)
        // Shows that the service went to the foreground with a notification on the "galriria_vpn"
        // channel.
        assertEquals("galriria_vpn", shadowOf(service!!.get()).lastForegroundNotification.channelId)
        until { VpnManager.state.value == VpnManager.State.Connected }
        assertNotNull(VpnManager.connectedSince.value)
        val loc = VpnManager.selected.value!!
        assertEquals("free", loc.config.tier)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        // The text of notification id 1 changes to the location name once connected, so the check
        // waits for it.
        until { nm.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString() == loc.name }

        // Traffic keeps flowing through the tunnel until the quota has counted some of it.
        var n = 0
        // Each pass raises total received bytes by another 10_000 (11_000, 21_000, and so on)
        // until the quota counts more than the baseline.
        until { ShadowTrafficStats.setTotalRxBytes(1_000 + 10_000 * ++n); Quota.used.value > before }
        // The server must also receive a successful network report for the chosen server.
        until { srv.netReports().any { it["server"] == loc.config.id && it["ok"] == "1" } }

        VpnManager.stop(app)
        deliverStarted()
        // The stop ends with the service stopping itself.
        until { shadowOf(service!!.get()).isStoppedBySelf }
        assertEquals(VpnManager.State.Disconnected, VpnManager.state.value)
        assertNull(VpnManager.connectedSince.value)
    }

    @Test
    fun aPinnedServerThatCannotBeReachedFallsBackAndKeepsThePin() {
        load()
        val dead = cfg("dead", closedPort())
        // The dead server goes first, ahead of the loaded configs. `distinct` is there because
        // several locations can share one config.
        VpnManager.setServers(listOf(dead) + VpnManager.locations.value.map { it.config }.distinct())
        VpnManager.select(VpnManager.locations.value.first { it.config.id == "dead" })
        connect()
        until { VpnManager.state.value == VpnManager.State.Connected }
        // The connection falls back to one of the loaded servers. After the stop, the selection
        // reads "dead" again, so the pin survives the fallback.
        assertTrue(VpnManager.selected.value!!.config.id in setOf("us1", "de1"))
        VpnManager.stop(app)
        deliverStarted()
        until { VpnManager.state.value == VpnManager.State.Disconnected }
        assertEquals("dead", VpnManager.selected.value!!.config.id)
    }

    @Test
    fun noReachableServerEndsInTheNoServerError() {
        load()
        VpnManager.setServers(listOf(cfg("a", closedPort()), cfg("b", closedPort())))
        VpnManager.selectAuto()
        connect()
        until { VpnManager.state.value == VpnManager.State.Disconnected }
        // Both unreachable servers must be reported to the server, and only as failures.
        assertEquals("No server available", VpnManager.lastError.value)
        val reports = srv.netReports().filter { it["server"] == "a" || it["server"] == "b" }
        assertTrue(reports.isNotEmpty() && reports.all { it["ok"] == "0" })
    }

    @Test
    fun whenNoFrontAnswersAStandbyEndpointCarriesTheTunnel() {
        load()
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { standby ->
            val sleep = """[{"id":"s1","ip":"127.0.0.1","p":${standby.localPort},"k":"key","sni":"s.example"}]"""
            ReserveStore.apply(ReserveCfg(v = 1, enabled = true, sleep = Json.parseToJsonElement(sleep)), Subscription())
            try {
                VpnManager.setServers(listOf(cfg("a", closedPort())))
                connect()
                until { VpnManager.state.value == VpnManager.State.Connected }
                assertEquals(listOf("127.0.0.1"), service!!.get().onReserve!!.edges.map { it.ip })
            } finally {
                ReserveStore.apply(ReserveCfg(v = 1, enabled = false), Subscription())
            }
        }
    }
}
