// A stand-in for the Google Mobile Ads SDK's interstitial ad, for runs and tests here (see ../MobileAds.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor() : FullScreenAd() {
    fun show(activity: Activity) = present {}

    companion object {
        @JvmStatic fun load(context: Context, unit: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            MobileAds.load(context, callback) { InterstitialAd() }
    }
}
