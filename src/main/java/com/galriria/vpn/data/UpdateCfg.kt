/*
 * Update settings decoded with kotlinx.serialization, where every field has a default so the JSON
 * may omit any key; for example, every_hours falls back to 24.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCfg(
    val latest_code: Int = 0,
    val url: String = "",
    val every_hours: Int = 24,
    val apk_url: String = "",
    val apk_url_v7: String = "",
    val apk_sha256: String = "",
    val apk_sha256_v7: String = ""
)
