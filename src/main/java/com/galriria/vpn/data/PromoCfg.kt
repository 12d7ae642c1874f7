/*
 * Describes a serializable promo banner whose fields all have defaults; sane() returns a cleaned
 * copy.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class PromoCfg(
    val id: String = "",
    val where: String = "home",          // home | over | both
    val title: String = "",
    val text: String = "",
    val btn: String = "",
    val url: String = "",                // kept only if https://
    val bg_from: String = "",
    val bg_to: String = "",
    val btn_color: String = "",
    val show_cup: Boolean = false,
    val min_code: Int = 0,
) {
    fun sane(): PromoCfg = copy(
        where = where.trim().lowercase().let { if (it in listOf("home", "over", "both")) it else "home" },
        title = title.trim().take(80),
        text = text.trim().take(240),
        btn = btn.trim().take(40),
        url = url.trim().let { if (it.startsWith("https://") && it.length <= 300) it else "" },
    )
}
