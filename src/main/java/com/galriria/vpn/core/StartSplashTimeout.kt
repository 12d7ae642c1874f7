package com.galriria.vpn.core

import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * Ends the splash window after [ms]: clears the splash state, hides the cover
 * unless a full-screen ad is showing, and logs an app-open timeout when one
 * was still wanted and allowed.
 */
internal suspend fun AdsManager.startSplashTimeout(ms: Long) {
    delay(ms)
    splashTimer = null
    splashUntil = 0L
    // An ad on screen keeps the cover up; its dismiss hides it now that splashUntil is zero.
    if (!showingFullScreen) _cover.value = false
    // Logged only when the ad was still wanted and rules would have allowed showing it.
    if (appOpenWanted && adGapOver() && allowedNow()) {
        event(
            "timeout", "app_open",
            ms = SystemClock.elapsedRealtime() - appOpenAskedAt,
        )
    }
}
