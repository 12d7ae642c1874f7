/*
 * Holds serializable flags, a string and numeric limits, each with a default so input missing
 * those keys still decodes.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Property names double as the serialized keys, so renaming one stops matching existing input.
 */
@Serializable
data class AppOpenCfg(
    val enabled: Boolean = false,
    val unit: String = "",
    val timeout_ms: Long = 5000,
    val session_gap_s: Int = 30,
    val cover: Boolean = true,
    val warm: Boolean = true,
    val preload: Boolean = true,
    val late_show: Boolean = true,
    val late_max_s: Int = 0,
    val recheck_ms: Long = 0,
)
