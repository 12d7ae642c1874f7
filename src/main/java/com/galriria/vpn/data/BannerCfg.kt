package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class BannerCfg(
    val enabled: Boolean = false,
    val sticker: String = "",
    val title: String = "",
    val sub: String = "",
    val bg: String = "",
    val fg: String = "",
    val border: String = "",
    val url: String = "",
) {
    /**
     * Returns a sanitised copy: text fields truncated to a fixed length, and [url]
     * trimmed and cleared unless it's an https:// link of at most 300 characters.
     */
    fun sane(): BannerCfg {
        // Trimming happens first, so surrounding spaces neither fail the https check nor count
        // toward the 300-character limit.
        val safeUrl = url.trim().takeIf { it.startsWith("https://") && it.length <= 300 }.orEmpty()
        // Colours, border and enabled are copied unchanged; only the three display texts get
        // capped.
        return copy(
            sticker = sticker.take(16),
            title = title.take(80),
            sub = sub.take(120),
            url = safeUrl,
        )
    }
}
