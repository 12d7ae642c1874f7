/*
 * Serializable interstitial settings in which every field has a default, so a decoded payload may
 * leave out any key.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * The defaults leave enabled false and unit empty.
 */
@Serializable
data class InterstitialCfg(
    val enabled: Boolean = false,
    val unit: String = "",
    val after: List<String> = listOf("disconnect"),
    val delay_ms: Long = 3000,
    val max_wait_ms: Long = 10000,
    val min_gap_s: Int = 0,
    val app_open_gap_s: Int = 30,
    val before_connect: Boolean = false,
    val before_disconnect: Boolean = false,
    val every_s: Int = 0,
    val preload: Boolean = true,
)
