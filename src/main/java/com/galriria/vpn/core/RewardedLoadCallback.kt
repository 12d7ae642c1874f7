/*
 * Handles the result of one rewarded-ad load. On success it stores the ad, timestamps it and
 * publishes readiness through _rewardedReady. On failure it logs the error; only for the current
 * generation does it also clear readiness and schedule a retry that skips the ad-gap check.
 */
package com.galriria.vpn.core

import android.os.SystemClock
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedLoadCallback(
    private val gen: Int, private val started: Long
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        if (gen == AdsManager.rewardedGen) AdsManager.rewardedLoading = false
        AdsManager.rewardedAd = ad
        AdsManager.rewardedLoadedAt = SystemClock.elapsedRealtime()
        // Readiness is set to true even from a stale generation, which matches the ad just stored.
        AdsManager._rewardedReady.value = true
        AdsManager.event(
            "loaded",
            "rewarded",
            SystemClock.elapsedRealtime() - started,
            adapter = AdsManager.adapterName { ad.responseInfo }
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Only the latest load generation updates state and schedules a retry.
        val current = gen == AdsManager.rewardedGen
        if (current) {
            AdsManager.rewardedLoading = false
            AdsManager._rewardedReady.value = false
        }
        AdsManager.event(
            "load_fail",
            "rewarded",
            SystemClock.elapsedRealtime() - started,
            error.code.toString(),
            error
        )
        if (current) AdsManager.retryLoad("rewarded", needGap = false) { AdsManager.preloadRewarded() }
    }
}
