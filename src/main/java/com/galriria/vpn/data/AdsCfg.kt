package com.galriria.vpn.data

import kotlinx.serialization.Serializable

// Ads configuration block
@Serializable
data class AdsCfg(
    // Nullable so an absent value can be told apart from an explicit true/false.
    val connected_only: Boolean? = null,
    // Retry and gap intervals, in seconds.
    val retry_s: Int = 5,
    val gap_s: Int = 7200,
    // Extra event detail; off by default.
    val ev_detail: Boolean = false,
    // Reload after an ad fails to show.
    val reload_after_show_fail: Boolean = false,
    val rearm_gate: Boolean = false,
    // Stuck-load detection window, in seconds.
    val load_stuck_s: Int = 0,
    // Master switch for ads; off by default.
    val enabled: Boolean = false,
    // Grace period, in hours.
    val grace_hours: Int = 24,
    val privacy_entry: Boolean = false,
    val app_open: AppOpenCfg  = AppOpenCfg(),
    val rewarded: RewardedCfg = RewardedCfg(),
    val interstitial: InterstitialCfg = InterstitialCfg(),
    // Settings for ads shown while connected.
    val while_connected: ConnectedAdsCfg = ConnectedAdsCfg(),
    // Test device ids.
    val test_devices: List<String> = emptyList(),
)
