/*
 * Holds one serializable record of an IP address, a port defaulting to 443, key and PEM strings,
 * an SNI name and three Long fields.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when keys are absent.
 */
@Serializable
data class RsvSleeper(
    val id: String = "",
    val ip: String = "",
    val p: Int = 443,
    val k: String = "",
    val pem: String = "",
    val sni: String = "",
    val got: Long = 0,
    val okAt: Long = 0,
    val failAt: Long = 0,
)
