package com.galriria.vpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A VLESS+Reality server config that may list several `endpoints`, all sharing
 * the same account and key.
 *
 * Optional fallback fields (empty/null by default):
 *  - [ports]: extra server ports to try besides [port].
 *  - [cdn]: an alternative route used when the direct endpoints can't be reached.
 */
@Serializable
data class ServerConfig(
    val id: String,
    val name: String,
    val country: String = "",
    val flag: String = "",
    val protocol: String = "vless-reality",
    val port: Int = 443,
    val uuid: String,
    val flow: String = "xtls-rprx-vision",
    val sni: String = "www.apple.com",
    @SerialName("public_key") val publicKey: String,
    @SerialName("short_id") val shortId: String = "",
    val fingerprint: String = "chrome",
    /** Server addresses; one selectable location is emitted per valid entry. */
    val endpoints: List<String> = emptyList(),
    /** Extra server ports to try besides [port]. */
    val ports: List<Int> = emptyList(),
    val tier: String = "free",
    val fast: Boolean = false,
    /** Alternative route used when the direct endpoints can't be reached. */
    val cdn: CdnRoute? = null,
    val relayed: Boolean = false,
) {
    /**
     * A uuid or public key that is blank or contains "REPLACE" makes the whole config unusable, as
     * does having no valid endpoint.
     */
    private fun isUsable(): Boolean =
        uuid.isNotBlank() && !uuid.contains("REPLACE") &&
            publicKey.isNotBlank() && !publicKey.contains("REPLACE") &&
            endpoints.any(::isValidEndpoint)

    /** All ports to try for this config: [port] and any extra [ports], valid only, de-duped. */
    fun effectivePorts(): List<Int> =
        (listOf(port) + ports).filter { it in 1..65535 }.distinct()

    /** One selectable location per valid endpoint. */
    fun toLocations(): List<ServerLocation> {
        // An unusable config yields no locations instead of failing. The index counts valid
        // endpoints only: endpoints [bad, a, b] give ids "id#0" and "id#1" with names "name 1" and
        // "name 2", so a change in an earlier entry's validity renumbers the later ids.
        if (!isUsable()) return emptyList()
        // Every endpoint becomes its own labelled location. Ids must be unique, hence the index suffix.
        return endpoints.filter(::isValidEndpoint).mapIndexed { i, ep ->
            ServerLocation(
                id = "$id#$i",
                name = "$name ${i + 1}",
                country = country,
                flag = flag,
                address = ep,
                server = this,
            )
        }
    }
}
