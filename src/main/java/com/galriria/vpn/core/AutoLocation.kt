package com.galriria.vpn.core

import android.os.SystemClock
import android.util.Log
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.ServerLocation
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * "Best location" picker for the generic Auto option. Auto probes a small set of region-appropriate free
 * exits and lands on the one that answers fastest. Two inputs:
 *
 *  - a static, region-aware preference order ([preferenceFor]), used when the server hasn't pushed one;
 *  - live TCP-connect RTT probes ([probe], [pick]).
 *
 * Among the candidates, the preference order biases the choice and the RTT decides between close ones.
 */
object AutoLocation {

    private const val TAG = "AutoLocation"

    // ------------------------------------------------------------------
    // Region → preferred free-location order
    // ------------------------------------------------------------------

    private val MIDDLE_EAST = setOf("IR", "IQ", "SY", "JO", "LB", "SA", "AE", "QA", "KW", "BH", "OM", "YE", "EG", "IL", "PS", "TR", "CY", "LY", "TN", "DZ", "MA", "SD")
    private val EUROPE_CIS = setOf("AT", "BE", "BG", "HR", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH", "NO", "IS", "RS", "BA", "MK", "AL", "ME", "MD", "XK", "UA", "BY", "RU", "GE", "AM", "AZ", "KZ", "UZ", "TM", "KG", "TJ")
    private val SOUTH_ASIA = setOf("IN", "PK", "BD", "LK", "NP", "BT", "MV", "AF")
    private val EAST_ASIA = setOf("CN", "HK", "TW", "MO", "JP", "KR", "KP", "MN", "VN", "TH", "MM", "KH", "LA", "MY", "SG", "ID", "PH", "BN", "TL")
    private val OCEANIA = setOf("AU", "NZ", "FJ", "PG", "NC", "WS", "TO")
    private val AMERICAS = setOf("US", "CA", "MX", "GT", "BZ", "SV", "HN", "NI", "CR", "PA", "CU", "DO", "HT", "JM", "PR", "TT", "BS", "BB", "BR", "AR", "CL", "CO", "PE", "VE", "EC", "BO", "PY", "UY", "GY", "SR")

    /** Curated default preference when the server hasn't pushed one. `de-1` leads for Middle East/EU. */
    fun preferenceFor(cc: String): List<String> {
        // Uppercasing lets lowercase codes match. Unknown or empty codes fall through to the else
        // order.
        val c = cc.uppercase()
        return when {
            c in MIDDLE_EAST -> listOf("de-1", "fr-1", "nl-1", "ca-1", "us-1", "sg-1", "hk-1", "jp-1")
            c in EUROPE_CIS -> listOf("de-1", "nl-1", "fr-1", "us-1", "ca-1", "sg-1", "hk-1", "jp-1")
            c in SOUTH_ASIA -> listOf("sg-1", "hk-1", "de-1", "nl-1", "jp-1", "fr-1", "us-1", "ca-1")
            c in EAST_ASIA -> listOf("jp-1", "hk-1", "sg-1", "us-1", "ca-1", "de-1", "nl-1", "fr-1")
            c in OCEANIA -> listOf("sg-1", "jp-1", "us-1", "hk-1", "ca-1", "de-1", "nl-1", "fr-1")
            c in AMERICAS -> listOf("us-1", "ca-1", "nl-1", "fr-1", "de-1", "sg-1", "jp-1", "hk-1")
            else -> listOf("fr-1", "de-1", "nl-1", "us-1", "ca-1", "sg-1", "hk-1", "jp-1")
        }
    }

    /** Ordered group IDs for [region]: the server-pushed list when present, else the curated default. */
    fun orderFor(region: String): List<String> =
        RemoteConfigStore.current.auto_order.takeIf { it.isNotEmpty() } ?: preferenceFor(region)

    // ------------------------------------------------------------------
    // Probing
    // ------------------------------------------------------------------

    private const val PROBE_TIMEOUT_MS = 1500
    /**
     * Score penalty per rank: the group at index `i` of the order gets `i * RANK_PENALTY_MS` added to its
     * probe time, so an earlier group wins unless a later one is faster by more than the rank difference
     * times this penalty.
     */
    private const val RANK_PENALTY_MS = 60L

    /**
     * Probe the [region]-appropriate free groups and return a location of the group with the lowest
     * rank-weighted RTT (earlier in the order = preferred). Falls back to the first group in the order when
     * no probe answers, to a random free location when no group is ordered, and to a random location of
     * [locations] when there are no free ones; `null` only when [locations] is empty. Probes run concurrently
     * (each bounded by a short [PROBE_TIMEOUT_MS]).
     */
    suspend fun pick(locations: List<ServerLocation>, region: String): ServerLocation? = withContext(Dispatchers.IO) {
        val excluded = RemoteConfigStore.current.emergency.auto_skip
        val free = locations.filter { it.config.tier == "free" && it.config.id != "ir-3" && it.config.id !in excluded }
        // With no free locations, any location is picked at random; null only when locations is
        // empty.
        if (free.isEmpty()) return@withContext locations.randomOrNull()
        val byGroup = free.groupBy { it.config.id }
        // The preferred order comes first, then any other free group in the order it was first
        // seen. distinct keeps the earliest position, and IDs with no free location are dropped.
        val order = (orderFor(region) + byGroup.keys.toList()).distinct().filter { it in byGroup }
        if (order.isEmpty()) return@withContext free.random()
        // Example: order de-1, fr-1 with RTTs of 200 and 150 ms scores 200 and 210, so de-1 wins.
        // fr-1 would need under 140 ms to take it.
        val rtts = runCatching {
            coroutineScope {
                // Probes run in parallel, one per group. A failed probe yields null rather than
                // throwing, but any exception here cancels the sibling probes and discards every
                // result.
                order.map { id -> async { id to probe(RemoteConfigStore.pick(byGroup.getValue(id))!!) } }.awaitAll().toMap()
            }
        }.getOrElse { e -> if (e is CancellationException) throw e; Log.w(TAG, "probe failed: ${e.message}"); emptyMap() }
        // Rank-weighted score — the group at index `i` pays `i * RANK_PENALTY_MS` on top of its RTT.
        val bestId = order.withIndex()
            .filter { rtts[it.value] != null }
            .minByOrNull { it.index * RANK_PENALTY_MS + (rtts[it.value] ?: Long.MAX_VALUE) }?.value ?: order.first()
        // "x" marks a group whose probe got no answer.
        Log.i(TAG, "region=$region rtts=${rtts.entries.joinToString { "${it.key}=${it.value ?: "x"}" }} -> $bestId")
        RemoteConfigStore.pick(byGroup.getValue(bestId))!!
    }

    /** TCP-connect RTT to a location's endpoint:port, or null if it can't be reached within the timeout. */
    private fun probe(loc: ServerLocation): Long? {
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew the measurement.
        val start = SystemClock.elapsedRealtime()
        return runCatching {
            // use closes the socket even when connect throws or times out. Host resolution happens
            // before connect, so its time counts in the RTT and is not bounded by the timeout.
            Socket().use { it.connect(InetSocketAddress(loc.endpoint, loc.config.port), PROBE_TIMEOUT_MS) }
            SystemClock.elapsedRealtime() - start
        }.getOrNull()
    }
}
