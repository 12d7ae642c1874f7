package com.galriria.vpn.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.delay

/**
 * Waits [ms], then checks every gate again because state may have changed during the delay.
 */
internal suspend fun recheckAppOpen(ms: Long, ad: AppOpenAd) {
    delay(ms)
    // Show only if this is still the current ad, an activity is resumed, no
    // full-screen ad is up, the gap has passed and the app is in the foreground.
    if (AdsManager.appOpenAd !== ad || AdsManager.resumed?.get() == null || AdsManager.showingFullScreen) return
    if (!AdsManager.adGapOver() || !AdsManager.allowedNow()) return
    if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
    // Sets the wish flag again, since it may have been cleared meanwhile, before trying to show.
    AdsManager.appOpenWanted = true
    AdsManager.tryShowAppOpen()
}
