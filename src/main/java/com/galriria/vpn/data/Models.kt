package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/** A usable endpoint is not blank, contains a dot and has no spaces or "REPLACE" placeholder. */
internal fun isValidEndpoint(s: String): Boolean =
    !s.isBlank() && !s.contains("REPLACE") && !s.contains(' ') && s.contains('.')

/** One selectable location: a server config reached through one of its endpoints. */
data class ServerLocation(
    val id: String,
    val name: String,
    val country: String,
    val flag: String,
    val address: String,
    val server: ServerConfig,
) {
    val endpoint get() = address
    val config get() = server
}

/** The decoded subscription answer: servers, remote config and the region the server sees. */
@Serializable
data class Subscription(
    val version: Int = 1,
    val updated: Long = 0L,
    val servers: List<ServerConfig> = emptyList(),
    val config: RemoteConfig = RemoteConfig(),
    val region: String = "",
)

/** The stored reserve state (prefs "reserve"/"s"). */
@Serializable
data class RsvState(
    val on: Boolean = false,
    val last_live: Long = 0,
    val cfg: ReserveCfg = ReserveCfg(),
    val sl: List<RsvSleeper> = emptyList(),
    val book: List<RsvBookEntry> = emptyList(),
    val tpl: RsvTemplate? = null,
    val rsv: RsvRoute? = null,
    val stranded: Long = 0,
)

/** The reserve (CDN) route template, taken from the first eligible free server. */
@Serializable
data class RsvTemplate(val sid: String, val path: String, val port: Int, val fingerprint: String, val uuid: String, val at: Long)

/** A standby endpoint as handed to the service, without its timestamps. */
data class SleeperCfg(val id: String, val ip: String, val p: Int, val k: String, val pem: String, val sni: String)
