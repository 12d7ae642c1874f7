/*
 * Runs the referral repository against LocalServer. It covers registering and redeeming invite
 * codes, activating a VIP key once, syncing the quota count, sending ad events and network
 * reports, and the results when the server is down. It also checks how a bare code is cleaned up
 * from free text.
 */
package com.galriria.vpn.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferralRepositoryTest : LocalServer() {

    @Test
    fun registersThenRedeemsAnotherDevicesCodeOnce() = runBlocking {
        ReferralRepository.bootstrap()
        // The server's stored status for this device must contain the code it was given.
        assertTrue(srv.statusJson(ReferralRepository.deviceId)!!.contains(ReferralRepository.status.value.code))
        // An unknown code is refused.
        assertFalse(ReferralRepository.redeem("ZZZZ9999"))
        // A code with the "inv_" prefix is accepted. Each friendCode call registers the friend
        // device, so the last redeem uses a fresh code and fails only because this device is
        // already referred.
        assertTrue(ReferralRepository.redeem("inv_" + friendCode()))
        assertTrue(ReferralRepository.status.value.referred)
        assertFalse(ReferralRepository.redeem(friendCode()))
    }

    @Test
    fun vipKeyActivatesOnce() = runBlocking {
        assertTrue(ReferralRepository.activateVip("vip-test-0001-0001").ok)
        assertTrue(ReferralRepository.status.value.premiumNow())
        // The same key in upper case reports "used", so keys match regardless of case.
        assertEquals("used", ReferralRepository.activateVip("VIP-TEST-0001-0001").error)
    }

    @Test
    fun quotaSyncAnswersTheServersCount() = runBlocking {
        val aid = "a".repeat(32)
        assertEquals(1000L, ReferralRepository.quotaSync(aid, "2026-12-17", 1000))
        // Sending a lower count of 400 still gets 1000 back: the answer is the server's count.
        assertEquals(1000L, ReferralRepository.quotaSync(aid, "2026-12-17", 400))
    }

    @Test
    fun eventsReachTheServerAndAnUnreachableServerAsksForARetry() = runBlocking {
        ReferralRepository.adEvent("show", "banner", 120)
        assertEquals(true, ReferralRepository.netReport("us1", "127.0.0.1", 18443, true, 80, "direct", "US", true))
        assertEquals("show", srv.adEvents().single()["ev"])
        assertEquals("us1", srv.netReports().single()["server"])
        // With the server stopped, netReport returns null to ask for a retry, and activateVip
        // returns a "network" error.
        srv.stop()
        assertNull(ReferralRepository.netReport("us1", "127.0.0.1", 18443, false, 0, "direct", "US", true))
        assertEquals(VipResult(false, "network"), ReferralRepository.activateVip("VIP-TEST-0002-0002"))
    }

    @Test
    fun bareCodesKeepUpToTwelveCharacters() {
        // Separators are dropped, letters are uppercased, and the result is cut to twelve
        // characters, so the trailing "9" is lost.
        assertEquals("AB12CD345XYZ", ReferralRepository.extractCode("ab-12 cd 345x yz9"))
    }
}
