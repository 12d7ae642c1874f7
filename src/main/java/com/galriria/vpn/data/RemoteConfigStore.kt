package com.galriria.vpn.data

import com.galriria.vpn.App
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.core.Quota

// In-memory holder for the latest remote config.
object RemoteConfigStore {
    @Volatile
    var current: RemoteConfig = RemoteConfig()
        private set

    // Picks a random entry when the config asks for it, otherwise the first one.
    fun <T> pick(list: List<T>): T? {
        if (list.isEmpty()) return null
        // Only the exact, case-sensitive value "random" randomizes; anything else takes the first
        // entry.
        return if (current.pick.ip == "random") list.random() else list.first()
    }

    fun update(sub: Subscription, trusted: Boolean = false) {
        // Sanitized before assignment, so readers and every consumer below only see the normalized
        // config.
        current = sub.config.sane()
        // Feed the fallback chain, ad id/gate and quota floor; reserve config,
        // APK locale, device language and VLESS id logging only when trusted.
        runCatching { ApiHosts.remember(current.api) }
        // Each call is wrapped separately so one failing consumer doesn't stop the later ones.
        runCatching { AdsManager.rememberConfig(current.ads, current.launch) }
        runCatching { Quota.remember(current.quota) }
        if (trusted) {
            runCatching { ReserveStore.apply(reserveCfg(current), sub) }
        }
        if (trusted) {
            runCatching { LocaleManager.rememberApkLocale(App.instance, apkLocale(current)) }
        }
        if (trusted) {
            runCatching { DeviceLang.remember(App.instance, current.api.send_lang) }
        }
        if (trusted) {
            runCatching { VlessId.logNonCanonical(sub.servers) }
        }
    }

    internal fun setForTest(c: RemoteConfig) {
        current = c.sane()
    }

}
