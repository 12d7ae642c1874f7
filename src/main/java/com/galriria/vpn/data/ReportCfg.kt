/*
 * Serializable report settings whose flush mode is normalized by sane().
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportCfg(
    val detail: Boolean = false,
    val flush: String = "before",    // "before" | "after"
) {
    /**
     * " AFTER " becomes "after"; anything else, e.g. "later", becomes "before".
     */
    fun sane() = copy(flush = flush.trim().lowercase().let { if (it == "after") "after" else "before" })
}
