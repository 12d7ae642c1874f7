package com.galriria.vpn.core

import kotlinx.coroutines.delay

/**
 * Waits until the quiet period has passed (plus 500 ms), then asks again
 * to show the app-open ad.
 */
internal suspend fun AdsManager.tryShowAppOpenAfterQuiet(now: Long) {
    // With quietUntil 3000 ms after now, this waits 3500 ms; a past value returns immediately.
    delay(quietUntil - now + 500)
    tryShowAppOpen()
}
