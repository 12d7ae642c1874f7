package com.galriria.vpn.core

import com.galriria.vpn.data.ReferralRepository

// Refresh referral status, then keep polling every 2s until turbo is active
internal suspend fun awaitTurboOk(): Boolean {
    // Never returns false; if turbo never becomes active, this waits indefinitely.
    ReferralRepository.refresh("status")
    while (ReferralRepository.status.value.turboUntil <= System.currentTimeMillis()) {
        kotlinx.coroutines.delay(2000)
        ReferralRepository.refresh("status")
    }
    return true
}
