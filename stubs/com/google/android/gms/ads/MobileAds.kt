// A stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), for runs and tests here: ads
// load while the device has a network (else a network error), show and close at once on the main looper, and a
// rewarded ad tells the app's server (the galriria.api setting's scheme://host:port) GET /ssv as the ad network's
// server-side callback would.
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object MobileAds {
    internal const val DOMAIN = "com.google.android.gms.ads"
    internal val main = Handler(Looper.getMainLooper())
    internal var requestConfiguration = RequestConfiguration(emptyList())

    @JvmStatic fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        main.post { listener.onInitializationComplete(object : InitializationStatus {}) }
    }

    @JvmStatic fun setRequestConfiguration(c: RequestConfiguration) { requestConfiguration = c }

    internal fun <T> load(context: Context, callback: AdLoadCallback<T>, ad: () -> T) = main.post {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo?.isConnected == true) callback.onAdLoaded(ad())
        else callback.onAdFailedToLoad(LoadAdError(2, "Network error.", DOMAIN))
    }

    // The ad network's server-to-server reward callback to the app's server.
    internal fun verify(o: ServerSideVerificationOptions?) {
        val api = System.getProperty("galriria.api") ?: return
        if (o == null) return
        val u = URL(api)
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        runCatching {
            (URL("${u.protocol}://${u.authority}/ssv?user_id=${enc(o.userId)}&custom_data=${enc(o.customData)}")
                .openConnection() as HttpURLConnection).run {
                connectTimeout = 5000; readTimeout = 5000
                responseCode.also { disconnect() }
            }
        }
    }
}

class RequestConfiguration internal constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var ids = emptyList<String>()
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids }
        fun build() = RequestConfiguration(ids)
    }
}

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null)

class LoadAdError(code: Int, message: String, domain: String, val responseInfo: ResponseInfo? = null) :
    AdError(code, message, domain)

class ResponseInfo(val mediationAdapterClassName: String?)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

fun interface OnUserEarnedRewardListener { fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem) }

/** What the three full-screen formats share here: shown, watched to the end, then closed by the user. */
abstract class FullScreenAd internal constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    val responseInfo = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")

    internal fun present(watched: () -> Unit) {
        val callback = fullScreenContentCallback
        MobileAds.main.post { callback?.onAdShowedFullScreenContent() }
        Thread {
            watched()
            MobileAds.main.post { callback?.onAdDismissedFullScreenContent() }
        }.start()
    }
}
