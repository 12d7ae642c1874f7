/*
 * Runs the app against LocalServer and follows the ad events the server records. An app-open ad
 * must show under the splash cover once consent allows ads. An interstitial must appear only after
 * a connect is followed by a disconnect. The shared waitFor helper polls a condition while moving
 * the Robolectric main looper clock forward.
 */
package com.galriria.vpn.core

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.home.startApp
import com.galriria.vpn.data.LocalServer
import com.galriria.vpn.data.SubscriptionRepository
import com.google.android.ump.UserMessagingPlatform
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

internal fun waitFor(what: String, ok: () -> Boolean) {
    // Each of the 900 passes advances the main looper clock by 100 ms and sleeps 10 ms of real
    // time. That gives about 90 s of virtual time before the test fails with the named wait.
    repeat(900) {
        if (ok()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest : LocalServer() {

    /**
     * True once the server has recorded at least one ad event with this event name and format.
     */
    private fun sent(ev: String, fmt: String) = srv.adEvents().any { it["ev"] == ev && it["fmt"] == fmt }

    @Test
    fun consentThenAppOpenUnderTheSplashAndAnInterstitialAfterADisconnect() {
        // A previous run cached the config; the device has been up a while.
        runBlocking { SubscriptionRepository.load() }
        // Moves the main looper clock forward 30 s before start; the comment above ties this to
        // the device having been up a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        startApp()
        // The cover is up right after start, before any ad has shown.
        assertTrue(AdsManager.cover.value)
        waitFor("app-open shown") { sent("shown", "app_open") }
        assertTrue(UserMessagingPlatform.getConsentInformation(ApplicationProvider.getApplicationContext()).canRequestAds())
        waitFor("splash over") { !AdsManager.cover.value }

        VpnManager.setState(VpnManager.State.Connected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second after connecting, no interstitial has been sent yet. The check after the
        // disconnect is what shows the interstitial is tied to leaving the connected state.
        assertFalse(sent("shown", "inter"))
        VpnManager.setState(VpnManager.State.Disconnected)
        waitFor("interstitial shown after the disconnect") { sent("shown", "inter") }
    }
}
