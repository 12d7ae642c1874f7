// A stand-in for the Google Mobile Ads SDK's app-open ad, for runs and tests here (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor() : FullScreenAd() {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    fun show(activity: Activity) = present {}

    companion object {
        @JvmStatic fun load(context: Context, unit: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            MobileAds.load(context, callback) { AppOpenAd() }
    }
}
