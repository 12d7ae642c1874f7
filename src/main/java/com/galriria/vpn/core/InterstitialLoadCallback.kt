/*
 * Records the outcome of one interstitial load request into AdsManager's shared state and reports
 * a timed load event. The gen and started values captured at request time let a stale callback
 * still store its ad without clearing a newer request's loading flag.
 */
package com.galriria.vpn.core

import android.os.SystemClock
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoadCallback(
    private val gen: Int, private val started: Long
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        // Only the latest load generation clears the loading flag.
        if (gen == AdsManager.interGen) AdsManager.interLoading = false
        // The ad is stored even from a stale generation, replacing any ad already held.
        AdsManager.interAd = ad
        AdsManager.interLoadedAt = SystemClock.elapsedRealtime()
        AdsManager.event(
            "loaded",
            "inter",
            SystemClock.elapsedRealtime() - started,
            adapter = AdsManager.adapterName { ad.responseInfo }
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        if (gen == AdsManager.interGen) AdsManager.interLoading = false
        AdsManager.event(
            "load_fail",
            "inter",
            SystemClock.elapsedRealtime() - started,
            error.code.toString(),
            error
        )
    }
}
