package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/** UI message texts; both fields default to an empty string. */
@Serializable
public data class MessagesCfg(
    val warn_text: String = "",
    val help_url: String = "",
)
