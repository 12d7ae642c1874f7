package com.galriria.vpn.core

import android.os.Looper
import android.content.Context
import android.provider.Settings
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.galriria.vpn.data.SubscriptionRepository
import com.galriria.vpn.ui.MainActivity
import com.google.android.ump.UserMessagingPlatform
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer

// The replacement server with every ad format on and no gaps between ads.
internal fun adsServer(rewarded: String = "\"unit\": \"ca-app-pub-0000000000000000/0000000001\", \"grant_wait_ms\": 10000"): ApiServer {
    val dir = Files.createTempDirectory("srv")
    for (f in listOf("servers.json", "vip-keys.txt")) Files.copy(Path.of(ApiServer.DEFAULT_DIR, f), dir.resolve(f))
    val unit = "ca-app-pub-0000000000000000/000000000"
    val ads = """"ads": { "enabled": true, "grace_hours": 0, "connected_only": false, "gap_s": 0,
        "app_open": { "enabled": true, "unit": "${unit}2" },
        "interstitial": { "enabled": true, "unit": "${unit}3", "app_open_gap_s": 0 },
        "rewarded": { "enabled": true, $rewarded } },"""
    Files.writeString(dir.resolve("config.json"), Files.readString(Path.of(ApiServer.DEFAULT_DIR, "config.json"))
        .replace(Regex("\"ads\": \\{.*?\\n  },", RegexOption.DOT_MATCHES_ALL), ads))
    return ApiServer.start(0, dir).also { System.setProperty("galriria.api", it.subUrl("t")) }
}

/** Starts MainActivity as Android would, after the manifest's startup provider; animations off, so the pulse lets the looper idle. */
internal fun startApp(): MainActivity {
    Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galriria.vpn.androidx-startup")
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

internal fun waitFor(what: String, ok: () -> Boolean) {
    repeat(900) {
        if (ok()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val srv = adsServer()

    @After fun stop() { srv.stop(); System.clearProperty("galriria.api") }

    private fun sent(ev: String, fmt: String) = srv.adEvents().any { it["ev"] == ev && it["fmt"] == fmt }

    @Test
    fun consentThenAppOpenUnderTheSplashAndAnInterstitialAfterADisconnect() {
        // A previous run cached the config; the device has been up a while.
        runBlocking { SubscriptionRepository.load() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        startApp()
        assertTrue(AdsManager.cover.value)
        waitFor("app-open shown") { sent("shown", "app_open") }
        assertTrue(UserMessagingPlatform.getConsentInformation(ApplicationProvider.getApplicationContext()).canRequestAds())
        waitFor("splash over") { !AdsManager.cover.value }

        VpnManager.setState(VpnManager.State.Connected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(sent("shown", "inter"))
        VpnManager.setState(VpnManager.State.Disconnected)
        waitFor("interstitial shown after the disconnect") { sent("shown", "inter") }
    }
}
