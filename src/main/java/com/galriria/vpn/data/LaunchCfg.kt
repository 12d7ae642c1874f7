/*
 * Serializable launch settings: splash_ms defaults to 3000 and splash_warm defaults to false.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class LaunchCfg(val splash_ms: Long = 3000, val splash_warm: Boolean = false)
