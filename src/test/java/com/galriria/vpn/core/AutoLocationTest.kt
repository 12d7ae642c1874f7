/*
 * Checks that AutoLocation.pick tests reachability over TCP. A listening loopback socket stands
 * for a live server and a port that was opened then closed stands for a dead one. The pick must
 * skip the dead one, even though it ranks first for the country code "DE".
 */
package com.galriria.vpn.core

import com.galriria.vpn.data.ServerConfig
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoLocationTest {
    private fun cfg(id: String, port: Int) =
        ServerConfig(id = id, name = id, port = port, uuid = "u-$id", publicKey = "k", endpoints = listOf("127.0.0.1"))

    @Test
    fun theTcpProbePassesOverAPreferredServerThatDoesNotAnswer() = runBlocking {
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { open ->
            val closed = ServerSocket(0).use { it.localPort }
            // For a German user de-1 ranks before fr-1, but only fr-1 answers.
            val locs = listOf(cfg("de-1", closed), cfg("fr-1", open.localPort)).flatMap { it.toLocations() }
            assertEquals("fr-1", AutoLocation.pick(locs, "DE")!!.config.id)
        }
    }
}
