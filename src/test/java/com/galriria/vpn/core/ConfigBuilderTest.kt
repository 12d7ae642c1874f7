/*
 * Expands one ServerConfig into locations and inspects the JSON and route table returned by
 * ConfigBuilder.build. The config has two endpoints, an extra port, the relayed flag and a CDN
 * route. The first test checks the order of the proxy group and the details of each outbound. The
 * second checks the emergency cdn_only mode and the ad rule that applies while connected.
 */
package com.galriria.vpn.core

import com.galriria.vpn.data.AdsCfg
import com.galriria.vpn.data.CdnRoute
import com.galriria.vpn.data.ConnectedAdsCfg
import com.galriria.vpn.data.EmergencyCfg
import com.galriria.vpn.data.RemoteConfig
import com.galriria.vpn.data.ServerConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigBuilderTest {
    private val locs = ServerConfig(
        id = "de-1", name = "DE", port = 443, ports = listOf(8443), uuid = "u", publicKey = "pk", relayed = true,
        endpoints = listOf("198.51.100.1", "198.51.100.2"),
        cdn = CdnRoute(host = "edge.example", path = "/ws", ips = listOf("198.51.100.9")),
    ).toLocations()

    /**
     * Turns the "outbounds" array into a list of objects so tests can search them by tag.
     */
    private fun outbounds(json: String) = JSONObject(json).getJSONArray("outbounds").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun aLocationDialsItsPortsThenSiblingsThenTheCdnEdgeInTheProxyGroup() {
        val (json, routes) = ConfigBuilder.build(locs[0], null, locs, RemoteConfig())
        val outs = outbounds(json)
        val group = outs.first { it.getString("tag") == "proxy" }.getJSONArray("outbounds")
        // Expected order: each port of the first endpoint, then the second endpoint's main port
        // only, then the CDN edge. Tags take the forms id@ip:port and cdn:host#index.
        assertEquals(listOf("de-1@198.51.100.1:443", "de-1@198.51.100.1:8443", "de-1@198.51.100.2:443", "cdn:edge.example#0"),
            (0 until group.length()).map(group::getString))
        val first = outs.first { it.getString("tag") == "de-1@198.51.100.1:443" }
        assertEquals("pk", first.getJSONObject("tls").getJSONObject("reality").getString("public_key"))
        // The relayed config shows up as route kind "relay". The CDN tag routes to the CDN IP on
        // port 443, while its outbound is given the "/ws" transport path.
        assertEquals(ConfigBuilder.Route("198.51.100.1", 8443, "relay"), routes.byTag["de-1@198.51.100.1:8443"])
        assertEquals(ConfigBuilder.Route("198.51.100.9", 443, "cdn"), routes.byTag["cdn:edge.example#0"])
        assertEquals("/ws", outs.first { it.getString("tag") == "cdn:edge.example#0" }.getJSONObject("transport").getString("path"))
    }

    @Test
    fun cdnOnlyKeepsTheEdgeAndAdsDirectRoutesAdDomainsAroundTheTunnel() {
        val rc = RemoteConfig(emergency = EmergencyCfg(cdn_only = true), ads = AdsCfg(while_connected = ConnectedAdsCfg(enabled = true)))
        val (json, routes) = ConfigBuilder.build(locs[0], null, locs, rc)
        // With cdn_only, the route table keeps only the edge tag.
        assertEquals(setOf("cdn:edge.example#0"), routes.byTag.keys)
        val rules = JSONObject(json).getJSONObject("route").getJSONArray("rules")
        // The first rule that has domain_suffix is the ad rule. It sends matching domains out
        // "direct" instead of through the proxy.
        val ads = (0 until rules.length()).map(rules::getJSONObject).first { it.has("domain_suffix") }
        assertEquals("direct", ads.getString("outbound"))
        assertEquals("doubleclick.net", ads.getJSONArray("domain_suffix").getString(0))
    }
}
