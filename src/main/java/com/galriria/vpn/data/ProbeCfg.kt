/*
 * Serializable probe settings for timing, attempt count and two target URLs; absent fields decode
 * to these defaults.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class ProbeCfg(
    val settle_ms: Long = 1500,
    val timeout_ms: Int = 5000,
    val attempts: Int = 3,
    val gap_ms: Long = 1000,
    val url: String = "https://www.gstatic.com/generate_204",
    val url_alt: String = "https://cp.cloudflare.com/generate_204",
    val hard_ms: Long = 0
)
