package com.galriria.vpn.core

import com.galriria.vpn.data.SubscriptionRepository
import kotlinx.coroutines.delay

internal suspend fun onStartBlock() {
    SubscriptionRepository.warmConfig()
    // Turning app-open off in config also drops any pending request to show one.
    if (!AdsManager.cfg.app_open.enabled) AdsManager.appOpenWanted = false
    if (!AdsManager.allowedNow()) return
    // Initialize the SDK here only when an app-open ad is wanted; load it once ready.
    if (AdsManager.wantAppOpen()) AdsManager.ensureSdk(null) { AdsManager.loadAppOpen() }
    // Wait up to 3s for a resumed activity before starting the session.
    var waited = 0
    while (AdsManager.resumed?.get() == null && waited < 3000) {
        delay(100)
        waited += 100
    }
    // Runs even if no activity resumed within the wait.
    AdsManager.startSession()
}
