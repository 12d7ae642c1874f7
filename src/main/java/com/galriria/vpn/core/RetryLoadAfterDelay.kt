/*
 * Waits, then reruns a load if retryLoadOk allows it, counting the attempts for each format.
 */
package com.galriria.vpn.core

import kotlinx.coroutines.delay

internal suspend fun retryLoadAfterDelay(delayMs: Long, fmt: String, load: () -> Unit, needGap: Boolean) {
    // A non-positive delay uses retry_s clamped to 5–600 s; for example, a retry_s of 2 gives 5000
    // ms.
    val waitMs = if (delayMs > 0) delayMs else
        AdsManager.cfg.retry_s.coerceIn(5, 600) * 1000L
    delay(waitMs)
    AdsManager.retrying.remove(fmt)
    if (AdsManager.retryLoadOk(needGap)) {
        val gate = "${fmt}_gate"
        AdsManager.retryCount[gate] = (AdsManager.retryCount[gate] ?: 0) + 1
        load()
    }
}
