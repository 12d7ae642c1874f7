/*
 * Serializable config holding a cdn_only flag and an auto_skip list; fields absent from the input
 * default to false and empty.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class EmergencyCfg(val cdn_only: Boolean = false, val auto_skip: List<String> = emptyList())
