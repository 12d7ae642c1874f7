/*
 * Holds one serializable route record; every field has a default, so kotlinx decoding fills in any
 * missing keys.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class RsvRoute(
    val kind: String = "",
    val ips: List<String> = emptyList(),
    val id: String = "",
    val at: Long = 0,
)
