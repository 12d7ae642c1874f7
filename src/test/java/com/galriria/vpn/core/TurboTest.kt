package com.galriria.vpn.core

import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.SubscriptionRepository
import com.galriria.vpn.ui.MainActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TurboTest {
    private val srv = adsServer()

    @After fun stop() { srv.stop(); System.clearProperty("galriria.api") }

    @Test
    fun watchedVideoGetsTurboFromTheServer() {
        runBlocking { SubscriptionRepository.load() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var result: AdsManager.RewardResult? = null
        var granted: Boolean? = null
        AdsManager.main.launch {
            result = AdsManager.showRewarded(activity)
            granted = AdsManager.awaitTurbo()
        }
        waitFor("turbo") { granted != null }
        assertEquals(AdsManager.RewardResult.Earned, result)
        assertTrue(granted!!)
        assertTrue(ReferralRepository.status.value.turboUntil > System.currentTimeMillis())
    }
}
