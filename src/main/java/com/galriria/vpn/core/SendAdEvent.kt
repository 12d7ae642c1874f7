package com.galriria.vpn.core

import com.galriria.vpn.data.ReferralRepository

// Forward one ad event to the referral repository.
private suspend fun sendAdEvent(ev: String, fmt: String?, ms: Long, err: String?, detail: Map<String, Any>?) {
    // fmt, err and detail may be null and are passed through unchanged.
    ReferralRepository.adEvent(ev, fmt, ms, err, detail)
}
