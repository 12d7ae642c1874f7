package com.galriria.vpn.core

import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * App-open show callback. [onSplash] tells whether the ad was shown during
 * the splash window.
 */
internal class AppOpenFullScreenCallback(
    private val onSplash: Boolean,
    private val ad: AppOpenAd,
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        AdsManager.showingFullScreen = true
        // Both timestamps use one reading, so latency and fullScreenAt agree exactly.
        AdsManager.appOpenShownAt = SystemClock.elapsedRealtime()
        AdsManager.fullScreenAt = AdsManager.appOpenShownAt
        AdsManager.event("shown", "app_open",
            ms = AdsManager.appOpenShownAt - AdsManager.appOpenAskedAt,
            info = if (onSplash) "" else "late",
            adapter = AdsManager.adapterName { ad.responseInfo })
        AdsManager.markAdShown()
    }
    override fun onAdDismissedFullScreenContent() {
        // splashUntil is zeroed when the splash timer fires, which then hides the cover itself if
        // no ad is showing.
        AdsManager.showingFullScreen = false
        // Hide the cover unless the splash window is still running.
        if (AdsManager.splashUntil == 0L) AdsManager._cover.value = false
        // Reloading on dismiss keeps an app-open ad ready for the next request.
        if (AdsManager.cfg.app_open.preload) AdsManager.loadAppOpen()
        AdsManager.preloadRewarded()
    }
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        AdsManager.showingFullScreen = false
        if (AdsManager.splashUntil == 0L) AdsManager._cover.value = false
        AdsManager.event("show_fail", "app_open", info = error.code.toString(),
            error = error, adapter = AdsManager.adapterName { ad.responseInfo })
        // Error code 3: keep this ad instance if none is cached.
        if (error.code == 3 && AdsManager.appOpenAd == null) AdsManager.appOpenAd = ad
        // This runs for every failure code, including 3, after the instance may have been kept.
        AdsManager.recheckAppOpen(ad, error.code)
        // Other failures retry the load once the gate since the last show has passed.
        if (error.code != 3 && AdsManager.cfg.reload_after_show_fail && AdsManager.cfg.app_open.preload) {
            // retry_s is clamped to 5..600 seconds, so 1 becomes 5000 ms and 900 becomes 600000
            // ms.
            AdsManager.retryLoad(
                "app_open",
                delayMs = AdRules.pastGateMs(
                    1000L * AdsManager.cfg.retry_s.coerceIn(5, 600),
                    AdsManager.appOpenShowAt,
                    SystemClock.elapsedRealtime(),
                ),
            ) { AdsManager.loadAppOpen() }
        }
    }
}
