/*
 * Serializable refresh timing settings, defaulting to 30 and 0 when absent.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class RefreshCfg(
    val while_connected_min: Int = 30,
    val after_connect_s: Int = 0,
)
