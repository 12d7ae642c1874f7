package com.galriria.vpn.core

import kotlinx.coroutines.flow.collectLatest

// Track VPN state: interstitial break on disconnect, fresh ad loads after connect and disconnect
internal suspend fun watchVpnState() {
    // prev starts at the current value, so the first emitted state compares equal to old and
    // triggers no break.
    var prev = VpnManager.state.value; var wasConnected = false
    // collectLatest cancels the delays below when a new state arrives, so refreshes for a stale
    // state never run.
    VpnManager.state.collectLatest { s ->
        val old = prev; prev = s; if (s == VpnManager.State.Connected) wasConnected = true
        if (s == VpnManager.State.Connected) {
            // Connect: drop any pending interstitial job, then after 4s re-check routing and refresh loads
            AdsManager.interJob?.cancel(); AdsManager.interJob = null
            kotlinx.coroutines.delay(4000); if (!AdsManager.allowedNow()) return@collectLatest
            AdsManager.routeCheck()
            if (AdsManager.cfg.app_open.enabled && (AdsManager.cfg.app_open.preload || AdsManager.appOpenWanted)) AdsManager.ensureSdk(null) {
                AdsManager.loadAppOpen()
            }
            AdsManager.tryShowAppOpen()
            if (AdsManager.cfg.interstitial.enabled && AdsManager.cfg.interstitial.preload) AdsManager.ensureSdk(null) { AdsManager.loadInterstitial() }
            // The rewarded preload needs a resumed activity and is skipped when none is tracked.
            AdsManager.resumed?.get()?.let { if (AdsManager.cfg.rewarded.enabled) AdsManager.ensureSdk(it) { AdsManager.preloadRewarded(); if (AdsManager.wantAppOpen()) AdsManager.loadAppOpen() } }
        } else if (s == VpnManager.State.Disconnected) {
            // Fires only when entering Disconnected; with no Connected since the last disconnect
            // the trigger is connect_fail.
            if (old != VpnManager.State.Disconnected) AdsManager.interstitialBreak(if (wasConnected) "disconnect" else "connect_fail")
            wasConnected = false
            // Disconnect: after 2s, refresh loads unless ads are no longer allowed
            kotlinx.coroutines.delay(2000); if (!AdsManager.allowedNow()) return@collectLatest
            if (AdsManager.cfg.app_open.enabled && (AdsManager.cfg.app_open.preload || AdsManager.appOpenWanted)) AdsManager.ensureSdk(null) { AdsManager.loadAppOpen() }
            AdsManager.tryShowAppOpen()
            if (AdsManager.cfg.interstitial.enabled && AdsManager.cfg.interstitial.preload) AdsManager.ensureSdk(null) { AdsManager.loadInterstitial() }
            AdsManager.resumed?.get()?.let { if (AdsManager.cfg.rewarded.enabled) AdsManager.ensureSdk(it) { AdsManager.preloadRewarded() } }
        }
        else { AdsManager.interJob?.cancel(); AdsManager.interJob = null }   // any other state: drop the pending interstitial job
    }
}
