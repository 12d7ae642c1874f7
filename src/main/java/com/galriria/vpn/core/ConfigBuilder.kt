/*
 * Turns a chosen location, or a reserve route that answered a race, into one JSON config string
 * for the tunnel core. It also returns a map from each kept outbound tag to where that outbound
 * dials. Outbounds are collected in insertion order, the first use of a tag wins, and the list is
 * then cut to pool.size. The urltest group "proxy" lists exactly the kept tags and is the route's
 * final outbound. API hosts, and ad domains when configured, go to the direct outbound instead.
 */
package com.galriria.vpn.core

import com.galriria.vpn.data.ApiHosts
import com.galriria.vpn.data.RemoteConfig
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.ReserveStore
import com.galriria.vpn.data.ServerLocation
import com.galriria.vpn.data.SleeperCfg
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Builds the tunnel core's JSON config: the outbounds of a location (its ports, sibling endpoints, other
 * servers and CDN edges, as the pool config says) or of a reserve route, joined in the urltest group
 * "proxy", with the API hosts and, when configured, the ad domains routed direct.
 */
object ConfigBuilder {

    /** Where an outbound tag dials: the endpoint or edge IP, its port, and how ("direct", "relay", "cdn", "rsv"). */
    data class Route(val ep: String, val port: Int, val via: String)

    /**
     * Holds only the tags that made it into the config, so a lookup for a trimmed outbound returns
     * null.
     */
    class Routes(val byTag: Map<String, Route>)

    /** A reserve edge: a standby endpoint ("sleeper", with its key) or a booked CDN edge IP ("book"). */
    data class ReserveEdge(val ip: String, val port: Int, val kind: String, val id: String, val sleeper: SleeperCfg? = null)

    /**
     * With a reserve hit, only reserve outbounds are built. Otherwise the location's ports, its
     * siblings, same-tier other servers and CDN edges are added, in an order set by the pool
     * config.
     */
    fun build(
        loc: ServerLocation,
        reserve: GalririaVpnService.ReserveHit?,
        all: List<ServerLocation>,
        rc: RemoteConfig = RemoteConfigStore.current,
    ): Pair<String, Routes> {
        val pool = rc.pool
        val c = loc.config
        val outs = LinkedHashMap<String, JsonObject>()
        val routes = LinkedHashMap<String, Route>()
        /**
         * A tag is added only once and later adds with the same tag are ignored. Whatever is added
         * first therefore keeps its settings and also ranks earlier for the pool.size cut.
         */
        fun add(tag: String, route: Route, o: JsonObject) { if (tag !in routes) { routes[tag] = route; outs[tag] = o } }
        /**
         * The route is marked relay when the location's config is relayed, and direct otherwise.
         */
        fun reality(tag: String, l: ServerLocation, port: Int) = add(tag, Route(l.endpoint, port, if (l.config.relayed) "relay" else "direct"),
            vless(tag, l.endpoint, port, l.config.uuid, l.config.flow) {
                put("server_name", l.config.sni)
                if (pool.fragment) put("fragment", true)
                putJsonObject("utls") { put("enabled", true); put("fingerprint", l.config.fingerprint) }
                putJsonObject("reality") { put("enabled", true); put("public_key", l.config.publicKey); put("short_id", l.config.shortId) }
            })
        fun cdn(l: ServerLocation) {
            // Nothing is added when the location has no CDN config, the config is not usable, or
            // pool.cdn is off.
            val e = l.config.cdn?.takeIf { it.isUsable() && pool.cdn != "off" } ?: return
            // Only IPs that contain a dot are kept, and at most cdn_edges of them. The tag is
            // cdn:<ip> when cdn_edge_name is edge, otherwise cdn:<host>#<index>; for example, the
            // second kept IP gives cdn:<host>#1.
            e.ips.filter { '.' in it }.take(pool.cdn_edges).forEachIndexed { i, ip ->
                val tag = "cdn:" + if (pool.cdn_edge_name == "edge") ip else "${e.host}#$i"
                add(tag, Route(ip, e.port, "cdn"), ws(tag, ip, e.port, l.config.uuid, e.host, e.path, e.fingerprint))
            }
        }
        if (reserve != null) {
            val tpl = ReserveStore.template()
            for (e in reserve.edges) {
                val s = e.sleeper
                val tag = "rsv:${e.ip}"
                // Sleeper edges use the template's uuid when a template exists, otherwise the
                // location's uuid. The certificate and the reality key are added only when
                // present. Booked edges need the template and use a websocket over TLS with the
                // edge IP as host.
                if (s != null) add(tag, Route(e.ip, e.port, "rsv"), vless(tag, e.ip, e.port, tpl?.uuid ?: c.uuid, "") {
                    put("server_name", s.sni)
                    if (s.pem.isNotBlank()) putJsonArray("certificate") { add(s.pem) }
                    if (s.k.isNotBlank()) putJsonObject("reality") { put("enabled", true); put("public_key", s.k) }
                }) else if (tpl != null) add(tag, Route(e.ip, e.port, "rsv"), ws(tag, e.ip, tpl.port, tpl.uuid, e.ip, tpl.path, tpl.fingerprint))
            }
        } else {
            // CDN edges come first when pool.cdn is first or when emergency cdn_only is set, and
            // cdn_only then skips every reality outbound. If cdn_only is set while pool.cdn is not
            // first, cdn(loc) runs again below and add drops the repeated tags.
            if (pool.cdn == "first" || rc.emergency.cdn_only) cdn(loc)
            if (!rc.emergency.cdn_only) {
                c.effectivePorts().forEach { reality("${c.id}@${loc.endpoint}:$it", loc, it) }
                // Siblings share this config id but are other locations. At most pool.siblings of
                // them are taken, optionally shuffled, and they are dialed on this location's
                // config port.
                val siblings = all.filter { it.config.id == c.id && it.id != loc.id }
                (if (pool.sibling_order == "random") siblings.shuffled() else siblings).take(pool.siblings)
                    .forEach { reality("${c.id}@${it.endpoint}:${c.port}", it, c.port) }
                // Takes other servers of the same tier, one group per config id in list order. The
                // first cross_servers groups each give up to cross_per_server locations on their
                // own port. When cross_cdn is set, each group also adds its first location's CDN
                // edges.
                all.filter { it.config.id != c.id && it.config.tier == c.tier }.groupBy { it.config.id }.values
                    .take(pool.cross_servers).forEach { g ->
                        g.take(pool.cross_per_server).forEach { reality("${it.config.id}@${it.endpoint}:${it.config.port}", it, it.config.port) }
                        if (pool.cross_cdn) cdn(g.first())
                    }
            }
            if (pool.cdn != "first") cdn(loc)
        }
        /**
         * Example: with pool.size 4 and six tags collected, only the first four reach the urltest
         * group, the outbound list and the returned routes.
         */
        val tags = routes.keys.take(pool.size)
        val wc = rc.ads.while_connected
        val json = buildJsonObject {
            // The DNS server is written only when configured, and it resolves through the proxy
            // group.
            if (rc.core.dns.isNotBlank()) putJsonObject("dns") {
                putJsonArray("servers") { add(buildJsonObject { put("tag", "remote"); put("address", rc.core.dns); put("detour", "proxy") }) }
            }
            if (rc.core.cert_store.isNotBlank()) putJsonObject("certificate") { put("store", rc.core.cert_store) }
            putJsonArray("inbounds") {
                add(buildJsonObject {
                    put("type", "tun"); put("tag", "tun-in"); put("auto_route", true); put("stack", "mixed")
                    putJsonArray("address") { add("172.19.0.1/30") }
                })
            }
            putJsonArray("outbounds") {
                add(buildJsonObject {
                    put("type", "urltest"); put("tag", "proxy"); put("url", rc.probe.url)
                    put("interval", pool.interval); put("tolerance", pool.tolerance_ms)
                    putJsonArray("outbounds") { tags.forEach { add(it) } }
                })
                // getValue cannot miss here, because every kept tag was put into outs and routes
                // together.
                tags.forEach { add(outs.getValue(it)) }
                add(buildJsonObject { put("type", "direct"); put("tag", "direct") })
            }
            putJsonObject("route") {
                put("final", "proxy"); put("auto_detect_interface", true)
                putJsonArray("rules") {
                    // API hosts always bypass the tunnel. Ad domains bypass it only when
                    // while_connected is both enabled and direct, which is the same test the
                    // service uses for VpnManager.adsDirect.
                    add(buildJsonObject { putJsonArray("domain") { ApiHosts.protectedHosts().forEach { add(it) } }; put("outbound", "direct") })
                    if (wc.enabled && wc.direct) add(buildJsonObject {
                        putJsonArray("domain_suffix") { wc.domains.forEach { add(it) } }; put("outbound", "direct")
                    })
                }
            }
        }
        return json.toString() to Routes(routes.filterKeys { it in tags })
    }

    /**
     * TLS is always enabled. flow is written only when it is not blank, and the caller's block
     * fills in the rest of the tls object.
     */
    private fun vless(tag: String, server: String, port: Int, uuid: String, flow: String, tls: JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("type", "vless"); put("tag", tag); put("server", server); put("server_port", port); put("uuid", uuid)
        if (flow.isNotBlank()) put("flow", flow)
        putJsonObject("tls") { put("enabled", true); tls() }
    }

    private fun ws(tag: String, ip: String, port: Int, uuid: String, host: String, path: String, fp: String) = vless(tag, ip, port, uuid, "") {
        put("server_name", host)
        putJsonObject("utls") { put("enabled", true); put("fingerprint", fp) }
    }.let { o ->
        JsonObject(o + ("transport" to buildJsonObject {
            put("type", "ws"); put("path", path); putJsonObject("headers") { put("Host", host) }
        }))
    }
}
