// A stand-in for the Google Mobile Ads SDK's rewarded ad, for runs and tests here (see ../MobileAds.kt): the reward
// goes to the app's server first (server-side verification), then to the app's listener, then the ad closes.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

interface RewardItem

class ServerSideVerificationOptions private constructor(val userId: String, val customData: String) {
    class Builder {
        private var userId = ""
        private var customData = ""
        fun setUserId(id: String) = apply { userId = id }
        fun setCustomData(data: String) = apply { customData = data }
        fun build() = ServerSideVerificationOptions(userId, customData)
    }
}

class RewardedAd private constructor() : FullScreenAd() {
    private var ssv: ServerSideVerificationOptions? = null

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions) { ssv = options }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present {
        MobileAds.verify(ssv)
        MobileAds.main.post { listener.onUserEarnedReward(object : RewardItem {}) }
    }

    companion object {
        @JvmStatic fun load(context: Context, unit: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            MobileAds.load(context, callback) { RewardedAd() }
    }
}
