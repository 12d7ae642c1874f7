/*
 * Tests turbo from rewarded ads. The first test watches a rewarded ad, awaits the grant, and
 * checks that turboUntil lies in the future. The second cuts the network so the rewarded load
 * fails, then checks that the reload comes only once the retry delay has passed. Both load the
 * subscription config and start the app first, and both run the ad calls in AdsManager's main
 * scope.
 */
package com.galriria.vpn.core

import android.net.ConnectivityManager
import android.os.Looper
import app.home.startApp
import com.galriria.vpn.data.LocalServer
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.SubscriptionRepository
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TurboTest : LocalServer() {

    @Test
    fun watchedVideoGetsTurboFromTheServer() {
        runBlocking { SubscriptionRepository.load() }
        val activity = startApp().get()
        var result: AdsManager.RewardResult? = null
        var granted: Boolean? = null
        // The coroutine writes to locals that waitFor polls. waitFor's looper idling is what lets
        // the coroutine make progress.
        AdsManager.main.launch {
            result = AdsManager.showRewarded(activity)
            granted = AdsManager.awaitTurbo()
        }
        waitFor("turbo") { granted != null }
        assertEquals(AdsManager.RewardResult.Earned, result)
        assertTrue(granted!!)
        assertTrue(ReferralRepository.status.value.turboUntil > System.currentTimeMillis())
    }

    @Test
    fun aFailedLoadIsRetriedAfterRetryS() {
        runBlocking { SubscriptionRepository.load() }
        val activity = startApp().get()
        // No network, so the ad fails to load.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Clears any loaded ad so that showRewarded has to load one.
        AdsManager.rewardedAd = null
        AdsManager.main.launch { AdsManager.showRewarded(activity) }
        // "rewarded" in retrying marks that the failure was seen and a retry was scheduled.
        waitFor("a failed load") { "rewarded" in AdsManager.retrying }
        // Baseline count of reloads; a missing key counts as 0.
        val reloads = AdsManager.retryCount["rewarded_gate"] ?: 0
        // retry_s is 5 s: no reload 4.5 s after the failure, one after 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_500))
        assertEquals(reloads, AdsManager.retryCount["rewarded_gate"] ?: 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(reloads + 1, AdsManager.retryCount["rewarded_gate"])
    }
}
