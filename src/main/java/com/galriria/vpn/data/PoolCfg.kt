/*
 * Holds pool settings as an immutable serializable value whose fields all have defaults, so keys
 * missing from decoded input take those values.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Property names like sibling_order are the serialized keys as written, since no SerialName
 * annotation renames them.
 */
@Serializable
data class PoolCfg(
    val size: Int = 8,
    val siblings: Int = 3,
    val sibling_order: String = "list",
    val fragment: Boolean = true,
    val cdn: String = "last",
    val cdn_edges: Int = 2,
    val tolerance_ms: Int = 200,
    val interval: String = "1m",
    val cross_servers: Int = 0,
    val cross_per_server: Int = 2,
    val cdn_edge_name: String = "host",
    val cross_cdn: Boolean = false,
)
