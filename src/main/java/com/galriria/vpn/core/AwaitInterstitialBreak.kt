package com.galriria.vpn.core

import com.galriria.vpn.data.InterstitialCfg

// Show an interstitial for a deferred break.
// Waits delay_ms, then polls every 250ms while within max_wait_ms of offAt, ads are allowed,
// no full-screen ad came after offAt and the gap check passes; otherwise logs a skip.
internal suspend fun awaitInterstitialBreak(c: InterstitialCfg, offAt: Long, trigger: String) {
    // Loading starts before the delay, so an ad may be ready when polling begins.
    AdsManager.ensureSdk(null) { AdsManager.loadInterstitial() }
    kotlinx.coroutines.delay(c.delay_ms)
    // offAt is an elapsedRealtime timestamp; any full-screen ad shown after it ends the break.
    while (android.os.SystemClock.elapsedRealtime() - offAt <= c.max_wait_ms && AdsManager.allowedNow() && AdsManager.fullScreenAt <= offAt && AdsManager.interGapOk()) {
        val act = AdsManager.resumed?.get()
        if (act != null && !AdsManager.showingFullScreen && !AdsManager._cover.value && AdsManager.interReady()) {
            AdsManager.showInterstitial(act, trigger) {}; return
        }
        kotlinx.coroutines.delay(250)
    }
    AdsManager.event("skip", "inter", android.os.SystemClock.elapsedRealtime() - offAt, trigger)
}
