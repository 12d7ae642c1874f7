/*
 * Holds a serializable referral snapshot whose absent JSON fields fall back to defaults, and
 * derives premium and turbo state by comparing epoch-millisecond deadlines with the clock.
 */
package com.galriria.vpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Referral status with tier progress and reward timers; every field is optional.
 */
@Serializable
data class ReferralStatus(
    val code: String = "",
    val joined: Int = 0,
    val tier: Int = 0,
    val tiers: List<Int> = listOf(3, 10, 20),
    @SerialName("next_target") val nextTarget: Int? = 3,
    val referred: Boolean = false,
    val connected: Boolean = false,
    val note: String? = null,
    val error: String? = null,
    // Reward timers.
    @SerialName("turbo_until") val turboUntil: Long = 0,
    @SerialName("turbo_left") val turboLeft: Int = 0,
    @SerialName("turbo_minutes") val turboMinutes: Int = 120,
    @SerialName("adfree_until") val adfreeUntil: Long = 0,
    @SerialName("adfree_days") val adfreeDays: Int = 30,
    @SerialName("adfree_friends") val adfreeFriends: Int = 10,
    @SerialName("premium_until") val premiumUntil: Long = 0,
    @SerialName("life_friends") val lifeFriends: Int = 100,
) {
    /** Premium at the lifetime sentinel (no expiry). */
    val premiumLifetime: Boolean get() = premiumUntil >= 4102444800000L
    /**
     * The comparison is strict, so a deadline equal to now counts as expired, and the default 0 is
     * never active.
     */
    fun premiumNow(now: Long = System.currentTimeMillis()): Boolean = premiumUntil > now
    /**
     * Tier 1 or above grants turbo whatever the timer says; at tier 0, turboUntil 0 gives false.
     */
    fun turboNow(now: Long = System.currentTimeMillis()): Boolean = tier >= 1 || turboUntil > now
}
