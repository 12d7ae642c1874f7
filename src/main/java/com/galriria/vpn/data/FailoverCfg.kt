/*
 * Serializable failover settings whose absent fields default to enabled, max 3, retry_same on and
 * a 90,000 ms total_budget_ms.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class FailoverCfg(
    val enabled: Boolean = true,
    val max: Int = 3,
    val total_budget_ms: Long = 90_000,
    val retry_same: Boolean = true,
)
