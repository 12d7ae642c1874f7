/*
 * Tests RemoteConfig's two defences against bad remote data. sane() is expected to raise too-small
 * numbers to floors (timeout 50 to 1000, race 100 to 500, every_hours 0 to 1), replace http links
 * (probe URL by its default, update URL by empty), drop a host containing a space and lowercase
 * order. Decoding is expected to work block by block: broken promo entries and a string where the
 * reserve object belongs leave the rest readable, and the bad parts give defaults.
 */
package com.galriria.vpn.data

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteConfigTest {

    @Test
    fun saneClampsValuesAndDropsNonHttpsLinks() {
        val c = RemoteConfig(
            probe = ProbeCfg(timeout_ms = 50, url = "http://probe.example/204"),
            api = ApiCfg(hosts = listOf("ok.example", "bad host"), race_ms = 100, order = "SERVER"),
            update = UpdateCfg(url = "http://u.example", every_hours = 0),
        ).sane()
        assertEquals(1000, c.probe.timeout_ms)
        assertEquals(ProbeCfg().url, c.probe.url)
        assertEquals(listOf("ok.example"), c.api.hosts)
        assertEquals(500L, c.api.race_ms)
        assertEquals("server", c.api.order)
        assertEquals("", c.update.url)
        assertEquals(1, c.update.every_hours)
    }

    @Test
    fun blocksDecodeOneByOneAndABadBlockGivesItsDefaults() {
        val c = Json { ignoreUnknownKeys = true }.decodeFromString(RemoteConfig.serializer(), """{
            "promos":[{"title":"Hi","url":"https://a.example"},{"title":" "},{"title":"Later","min_code":90},"x"],
            "banner":{"enabled":true,"title":"B"},"reserve":"broken","apk_locale":"de",
            "update":{"latest_code":90,"url":"https://u.example"}}""")
        assertEquals(listOf("Hi"), promoList(c).map { it.title })
        assertEquals("B", bannerCfg(c)?.title)
        assertNull(bannerCfg(RemoteConfig()))
        assertEquals(ReserveCfg(), reserveCfg(c))
        assertEquals("de", apkLocale(c))
        assertTrue(c.update.isNewer())
    }
}
