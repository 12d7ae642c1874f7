/*
 * Serializable record of an ip, a sid and two Long values, each with a default when absent.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class RsvBookEntry(
    val ip: String = "",
    val sid: String = "",
    val ok: Long = 0L,
    val seen: Long = 0L,
)
