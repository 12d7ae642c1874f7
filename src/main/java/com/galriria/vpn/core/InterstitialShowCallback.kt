/*
 * Tracks one shown interstitial through AdsManager's shared state. On show it sets the full-screen
 * flag and stamps the show times. On dismissal or a failed show it clears the flag, runs finish
 * and may start a new load. Because finish runs after the flag is cleared, any code it triggers
 * sees no full-screen ad up.
 */
package com.galriria.vpn.core

import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialShowCallback(
    private val trigger: String,
    private val ad: InterstitialAd,
    private val finish: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        AdsManager.showingFullScreen = true
        AdsManager.interShownAt = SystemClock.elapsedRealtime()
        // Reuses interShownAt rather than reading the clock a second time, so both fields hold the
        // same instant.
        AdsManager.fullScreenAt = AdsManager.interShownAt
        AdsManager.event("shown", "inter", info = trigger, adapter = AdsManager.adapterName { ad.responseInfo })
        AdsManager.markAdShown()
    }

    override fun onAdDismissedFullScreenContent() {
        AdsManager.showingFullScreen = false
        finish()
        if (AdsManager.cfg.interstitial.preload) AdsManager.loadInterstitial()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        AdsManager.showingFullScreen = false
        AdsManager.event(
            "show_fail",
            "inter",
            info = error.code.toString(),
            error = error,
            adapter = AdsManager.adapterName { ad.responseInfo }
        )
        finish()
        // Load a replacement after a failed show when configured to.
        if (AdsManager.cfg.reload_after_show_fail && AdsManager.cfg.interstitial.preload) {
            // Unlike dismissal, a failed show goes through retryLoad instead of loading at once.
            AdsManager.retryLoad("inter") { AdsManager.loadInterstitial() }
        }
    }
}
