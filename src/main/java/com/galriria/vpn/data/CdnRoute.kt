package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * A backup route: a [host] and [path] on a CDN, with an optional list of
 * candidate edge [ips] and the TLS [fingerprint] to present.
 */
@Serializable
data class CdnRoute(
    val host: String,
    /** Path prefix served on this CDN, expected to start with a slash. */
    val path: String,
    val port: Int = 443,
    val ips: List<String> = emptyList(),
    val fingerprint: String = "chrome",
) {
    /** Usable only when there's a non-blank host, an absolute path, and at least one IP containing a dot. */
    fun isUsable(): Boolean =
        host.isNotBlank() && path.startsWith("/") &&
            ips.any { it.isNotBlank() && '.' in it }
}
