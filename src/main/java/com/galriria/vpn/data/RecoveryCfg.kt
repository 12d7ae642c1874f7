/*
 * Holds recovery timing settings as a serializable value, with defaults used for any field left
 * out.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class RecoveryCfg(
    val interval_ms: Long = 15_000,
    val checks: Int = 10,
    val watch_interval_s: Int = 20,
    val rebuild_after_s: Int = 90,
    val min_rebuild_gap_s: Int = 300,
)
