/*
 * Result of a VIP request, decoded from JSON with a default for each field.
 */
package com.galriria.vpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key expires_at maps to expiresAt, and status stays null when absent.
 */
@Serializable
data class VipResult(
    val ok: Boolean = false,
    val error: String? = null,
    val merged: Boolean = false,
    @SerialName("expires_at") val expiresAt: Long = 0,
    val lifetime: Boolean = false,
    val status: ReferralStatus? = null
)
