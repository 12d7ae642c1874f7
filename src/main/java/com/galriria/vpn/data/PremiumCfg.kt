/*
 * Serializable premium settings; any field missing from decoded input falls back to the default
 * given here.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class PremiumCfg(
    val enabled: Boolean = true,
    val telegram: String = "appsupport",
    val email: String = "support@vpnapp.example",
    val buy_url: String = "",
    val buy_in_apk: Boolean = false
)
