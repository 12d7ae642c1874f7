/*
 * Pure checks of ApiHosts. hostOrder builds the list of API hosts to try from a main domain, extra
 * hosts, extra IPs, a skip list, a flag and a last-good host. firstSuccessful tries hosts in
 * order, returns the first result, and stops early on a failure the stop predicate accepts.
 */
package com.galriria.vpn.data

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiHostsTest {
    /**
     * Neither these mirrors nor the IPs below are passed to hostOrder. Their presence in the
     * expected list means hostOrder adds them itself.
     */
    private val mirrors = listOf("d.mirror-a.example", "d.mirror-b.example", "d.mirror-c.example", "d.mirror-d.example")
    private val ips = listOf("203.0.113.10", "203.0.113.20", "203.0.113.30")

    @Test
    fun hostOrderFollowsTheOrderSkipAndLastGood() {
        // Default order: d. plus the domain, the domain, the mirrors, the extra hosts, sub. plus
        // the domain, the built-in IPs, then the passed IP.
        assertEquals(listOf("d.vpn.example", "vpn.example") + mirrors + listOf("api.example", "sub.vpn.example") + ips + "198.51.100.1",
            ApiHosts.hostOrder("vpn.example", listOf("api.example"), listOf("198.51.100.1"), emptyList(), false, null))
        // Server order; skip never drops the main host; last_good goes first unless it was skipped.
        val skip = listOf("VPN.example", "d.vpn.example", "sub.vpn.example") + mirrors + ips
        // With the flag set, the base order is extra IP, extra host, main host, and the last-good
        // host moves to the front. Here it is already first.
        assertEquals(listOf("198.51.100.1", "api.example", "vpn.example"),
            ApiHosts.hostOrder("vpn.example", listOf("api.example"), listOf("198.51.100.1"), skip, true, "198.51.100.1"))
        // The last-good host "d.vpn.example" was skipped, so it is not put first and the base
        // order stands.
        assertEquals(listOf("api.example", "198.51.100.1", "vpn.example"),
            ApiHosts.hostOrder("vpn.example", listOf("api.example"), listOf("198.51.100.1"), skip, true, "d.vpn.example"))
    }

    @Test
    fun firstSuccessfulFailsOverUntilStopOnHolds() {
        val tried = mutableListOf<String>()
        // "a" throws and "b" answers, so "c" is never tried.
        assertEquals("b", ApiHosts.firstSuccessful(listOf("a", "b", "c")) { tried += it; if (it == "a") throw IOException(it) else it })
        assertThrows(IOException::class.java) {
            // The stop predicate accepts every failure, so the first IOException is rethrown and
            // "y" is never tried.
            ApiHosts.firstSuccessful(listOf("x", "y"), { true }) { tried += it; throw IOException(it) }
        }
        assertEquals(listOf("a", "b", "x"), tried)
    }
}
