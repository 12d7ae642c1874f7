package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Remote configuration for key attestation. Off by default; absent fields keep
 * their defaults when decoded.
 */
@Serializable
data class AttestCfg(
    val enabled: Boolean = false,
    val project_number: String = "",
    val after_connect_s: Int = 45,
    val renew_days: Int = 7,
    val retry_min: Int = 60,
    val daily_max: Int = 2,
    val timeout_s: Int = 30,
) {
    /** Returns the sane copy of this cfg (clamps, project_number validated). */
    fun sane(): AttestCfg = copy(
        project_number = project_number.trim().takeIf { AttestPolicy.validProject(it) } ?: "",
        after_connect_s = after_connect_s.coerceIn(5, 3_600),
        renew_days = renew_days.coerceIn(1, 60),
        retry_min = retry_min.coerceIn(10, 1_440),
        daily_max = daily_max.coerceIn(1, 10),
        timeout_s = timeout_s.coerceIn(10, 120),
    )
}
