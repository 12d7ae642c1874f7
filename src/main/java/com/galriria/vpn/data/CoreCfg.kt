/*
 * Serializable holder for two string settings, each taking its default when the decoded input
 * omits it.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class CoreCfg(
    val cert_store: String = "",
    val dns: String = "",
)
