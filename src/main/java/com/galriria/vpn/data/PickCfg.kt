/*
 * Serializable config with one ip text that defaults to "first" when the field is absent.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class PickCfg(val ip: String = "first")
