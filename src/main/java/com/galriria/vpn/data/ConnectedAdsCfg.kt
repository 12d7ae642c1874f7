/*
 * Serializable settings whose defaults keep the feature disabled, with direct on, scope "all" and
 * the default domain list.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class ConnectedAdsCfg(
    val enabled: Boolean = false,
    val direct: Boolean = true,
    val scope: String = "all",
    val domains: List<String> = DEFAULT_AD_DOMAINS,
    val check_url: String = "",
)
