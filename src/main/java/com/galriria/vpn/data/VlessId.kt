package com.galriria.vpn.data

import android.util.Log

/** Checks uuids for the canonical 8-4-4-4-12 hex form.
 *  Non-canonical ones are only logged. */
object VlessId {
    /**
     * Anchored to the whole string; hex digits of either case pass.
     */
    private val CANONICAL = Regex(
        "^[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}$"
    )

    fun isCanonical(s: String): Boolean = CANONICAL.matches(s)

    fun logNonCanonical(servers: List<ServerConfig>) {
        val bad = nonCanonical(servers)
        // The joined id list is cut to 200 characters; servers are only logged, never dropped.
        if (bad.isNotEmpty()) Log.w("VlessId", "uuid not canonical on ${bad.size} server(s): ${bad.joinToString().take(200)}")
    }

    /** ids of the non-canonical servers. */
    fun nonCanonical(servers: List<ServerConfig>): List<String> =
        servers.filter { !isCanonical(it.uuid) }.map { it.id }
}
