/*
 * Handles the result of one app-open ad load: a loaded ad is stored with its load time, logged and
 * offered for showing, while a failure is logged and may be retried.
 */
package com.galriria.vpn.core

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(private val gen: Int, private val started: Long) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        if (gen == AdsManager.appOpenGen) AdsManager.appOpenLoading = false
        AdsManager.appOpenAd = ad; AdsManager.appOpenLoadedAt = android.os.SystemClock.elapsedRealtime()
        AdsManager.event("loaded", "app_open", android.os.SystemClock.elapsedRealtime() - started, adapter = AdsManager.adapterName { ad.responseInfo })
        AdsManager.tryShowAppOpen()
    }
    override fun onAdFailedToLoad(error: LoadAdError) {
        // Only a callback whose gen still matches appOpenGen clears the loading flag and schedules
        // a retry, so a superseded load cannot restart loading.
        val isCurrent = gen == AdsManager.appOpenGen; if (isCurrent) AdsManager.appOpenLoading = false
        AdsManager.event("load_fail", "app_open", android.os.SystemClock.elapsedRealtime() - started, error.code.toString(), error)
        if (isCurrent) AdsManager.retryLoad("app_open") { AdsManager.loadAppOpen() }
    }
}
