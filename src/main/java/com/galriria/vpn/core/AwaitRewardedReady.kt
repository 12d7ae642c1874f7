package com.galriria.vpn.core

import kotlinx.coroutines.flow.first

/**
 * Suspends until [AdsManager.rewardedReady] reports a ready rewarded ad.
 */
internal suspend fun AdsManager.awaitRewardedReady(): Any? = rewardedReady.first { it }
