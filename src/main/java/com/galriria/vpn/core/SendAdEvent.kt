package com.galriria.vpn.core

import com.galriria.vpn.data.ReferralRepository

// Forward one ad event to the referral repository.
internal suspend fun sendAdEvent(ev: String, fmt: String, ms: Long, err: String, detail: Map<String, Any>?) {
    // detail may be null and is passed through unchanged.
    ReferralRepository.adEvent(ev, fmt, ms, err, detail)
}
