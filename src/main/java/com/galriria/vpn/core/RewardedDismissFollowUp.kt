package com.galriria.vpn.core

import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * Follow-up for an earned rewarded dismiss with auto-connect: waits past
 * `grant_wait_ms`, then resumes ad loads once the quiet period is over.
 */
internal suspend fun AdsManager.rewardedDismissFollowUp() {
    // Waits 500 ms past the quiet window set on dismiss, so the first poll usually finds it over.
    delay(cfg.rewarded.grant_wait_ms + 5500L)
    // Poll the shared quiet guard in case another pause arrived meanwhile,
    // then resume loads.
    while (SystemClock.elapsedRealtime() < quietUntil) delay(1_000)
    resumeLoads()
}
