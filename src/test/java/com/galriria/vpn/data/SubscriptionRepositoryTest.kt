/*
 * Runs SubscriptionRepository.load against the per-test server from LocalServer, under
 * Robolectric. The first test checks the decoded subscription, the stored remote config and that
 * the API list stays the setting's URL. The second plants a device token in prefs "attest2" and
 * expects the next load still to answer, with Attestation.query() then empty.
 */
package com.galriria.vpn.data

import com.galriria.vpn.App
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionRepositoryTest : LocalServer() {

    @Test
    fun loadGivesServersAndConfigAndKeepsTheApiOnTheSetting() = runBlocking {
        assertEquals(listOf(srv.subUrl("t")), ApiHosts.subscriptionUrls())
        val sub = SubscriptionRepository.load().getOrThrow()
        assertEquals("US", sub.region)
        assertTrue(sub.servers.flatMap { it.toLocations() }.map { it.endpoint }.contains("127.0.0.1"))
        assertEquals(500, RemoteConfigStore.current.quota.daily_mb)
        assertTrue(attestCfg(RemoteConfigStore.current).enabled)
        assertEquals(listOf(srv.subUrl("t")), ApiHosts.subscriptionUrls())
    }

    @Test
    fun aRefusedDeviceTokenIsDroppedAndTheCacheAnswers() = runBlocking {
        SubscriptionRepository.load().getOrThrow()
        // The expiry is one day ahead in epoch seconds, so the token is unexpired by its own date,
        // and what the assertions check cannot come from its age.
        App.instance.getSharedPreferences("attest2", 0).edit()
            .putString("dt", "A".repeat(20) + "." + "B".repeat(20))
            .putLong("exp", System.currentTimeMillis() / 1000 + 86_400).commit()
        assertEquals("US", SubscriptionRepository.load().getOrThrow().region)
        assertEquals("", Attestation.query())
    }
}
