/*
 * Serializable settings object in which every field has a default, so a decoded input that omits a
 * key takes the value written here.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Property names are snake_case, so they serve directly as the serialized keys.
 */
@Serializable
data class RewardedCfg(
    val enabled: Boolean = false,
    val unit: String = "",
    val turbo_minutes: Int = 120,
    val daily_max: Int = 3,
    val placements: List<String> = listOf("home", "servers"),
    val load_timeout_ms: Long = 10000,
    val grant_wait_ms: Long = 25000,
    val auto_connect: Boolean = true,
    val show_unready: Boolean = false,
)
