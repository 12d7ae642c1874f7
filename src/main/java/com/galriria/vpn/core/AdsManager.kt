/*
 * Decides when to load and show app-open, interstitial and rewarded ads, gating every request on
 * remote config, consent, install grace, ad-free status, TV detection, VPN state and a regional
 * check. install hooks the process lifecycle, so onStart and onStop open and close sessions, and
 * it starts two coroutines on the main scope. Loads go through ensureSdk, which queues callbacks
 * in sdkWaiters until consent lets the Mobile Ads SDK initialize. Each ad type keeps a cached ad,
 * a loaded-at time, a loading flag with its start time and a generation counter. A stored
 * "last_ad" time enforces one global gap between ads of any kind.
 */
package com.galriria.vpn.core

import android.app.Activity
import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.galriria.vpn.App
import com.galriria.vpn.data.AdsCfg
import com.galriria.vpn.data.LaunchCfg
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.RemoteConfigStore
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** App-open, interstitial and rewarded AdMob ads. */
object AdsManager : DefaultLifecycleObserver {

    /**
     * App-open ads older than 14,400,000 ms (4 hours) are dropped and loaded again.
     */
    private const val APP_OPEN_MAX_AGE_MS = 14_400_000L
    /**
     * Interstitial and rewarded ads expire after 3,300,000 ms (55 minutes) and must then be loaded
     * again.
     */
    private const val INTER_MAX_AGE_MS = 3_300_000L
    /**
     * A stored red-zone sighting blocks disconnected ads for 604,800,000 ms (7 days).
     */
    private const val RED_STICKY_MS = 604_800_000L
    private const val REWARDED_MAX_AGE_MS = 3_300_000L
    private const val TAG = "Ads"

    /**
     * A getter, so each read sees the store's latest config; turboOffer takes a single snapshot so
     * its checks all agree.
     */
    internal val cfg: AdsCfg get() = RemoteConfigStore.current.ads

    /**
     * SupervisorJob stops one failing child from cancelling its siblings; Main.immediate runs
     * launched code at once when already on the main thread.
     */
    internal val main = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val prefs: SharedPreferences by lazy { App.instance.getSharedPreferences("ads", Context.MODE_PRIVATE) }
    /**
     * Falls back to 0 when the package lookup fails, so now minus installedAt is huge and every
     * grace check passes.
     */
    private val installedAt: Long by lazy {
        runCatching { App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).firstInstallTime }.getOrDefault(0L)
    }

    /**
     * Computed once; a TV makes adsOn and appOpenAtLaunch return false for the life of the
     * process.
     */
    private val isTv: Boolean by lazy {
        val app = App.instance
        val uiMode = app.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            app.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /**
     * Used only by redSignals, which matches them against telephony values and the default time
     * zone ID through LocalCountry.matches.
     */
    private val RED_ISO = setOf("ir", "ru", "tm", "cn")
    private val RED_MCC = setOf("432", "250", "438", "460")
    private val RED_ZONES = setOf(
        "Asia/Tehran", "Iran", "Asia/Ashgabat", "Asia/Ashkhabad", "Europe/Moscow",
        "W-SU", "Europe/Kaliningrad", "Europe/Samara", "Europe/Volgograd", "Europe/Saratov", "Europe/Ulyanovsk",
        "Europe/Astrakhan", "Europe/Kirov", "Asia/Yekaterinburg", "Asia/Omsk", "Asia/Novosibirsk",
        "Asia/Barnaul", "Asia/Tomsk", "Asia/Novokuznetsk", "Asia/Krasnoyarsk", "Asia/Irkutsk", "Asia/Chita",
        "Asia/Yakutsk", "Asia/Khandyga", "Asia/Vladivostok", "Asia/Ust-Nera", "Asia/Magadan", "Asia/Sakhalin",
        "Asia/Srednekolymsk", "Asia/Kamchatka", "Asia/Anadyr", "Asia/Shanghai", "Asia/Chongqing",
        "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC",
    )

    // Last time each "load"/"load_fail" event went out, keyed "event|kind".
    private val eventAt = mutableMapOf<String, Long>()

    /**
     * Compares wall-clock now with the referral status; ads stay off while adfreeUntil is in the
     * future.
     */
    private fun adFree() = ReferralRepository.status.value.adfreeUntil > System.currentTimeMillis()

    /**
     * True while the splash cover should show; set by startSplash, cleared by endSplash and by a
     * failed app-open show when no splash deadline is set.
     */
    internal val _cover = MutableStateFlow(false)
    val cover: StateFlow<Boolean> = _cover.asStateFlow()

    internal var splashTimer: Job? = null
    /**
     * An elapsedRealtime deadline; 0 means no splash is running.
     */
    internal var splashUntil = 0L
    /**
     * Set in onStart when a new session should get an app-open ad, and cleared once it is shown,
     * dropped, too late or the app goes to the background.
     */
    internal var appOpenWanted = false
    /**
     * Time of the last app-open show attempt; loadAppOpen refuses to load again within 10 s of it.
     */
    internal var appOpenShowAt = 0L
    /**
     * Start of the current app-open wish; tryShowAppOpen measures late_max_s from here.
     */
    internal var appOpenAskedAt = 0L

    private val _rewardedLoadingState = MutableStateFlow(false)
    val rewardedLoadingState: StateFlow<Boolean> = _rewardedLoadingState.asStateFlow()
    internal val _rewardedReady = MutableStateFlow(false)
    val rewardedReady: StateFlow<Boolean> = _rewardedReady.asStateFlow()

    internal var rewardedAd: RewardedAd? = null
    /**
     * The setter copies every write into the flow, so UI observers follow the flag without extra
     * calls.
     */
    internal var rewardedLoading = false
        set(value) {
            field = value
            _rewardedLoadingState.value = value
        }

    internal var appOpenAd: AppOpenAd? = null
    internal var appOpenLoadedAt = 0L
    private var appOpenLoadStart = 0L
    internal var appOpenLoading = false

    internal var interAd: InterstitialAd? = null
    internal var interLoadedAt = 0L
    private var interLoadStart = 0L
    internal var interLoading = false
    /**
     * interShownAt and appOpenShownAt use elapsedRealtime; 0 means never shown, which interGapOk
     * treats as no gap needed.
     */
    internal var interShownAt = 0L
    internal var interJob: Job? = null
    /**
     * Time of interTick's last attempt; throttles attempts to one per every_s.
     */
    private var interTriedAt = 0L
    internal var appOpenShownAt = 0L

    internal var rewardedLoadedAt = 0L
    private var rewardedLoadStart = 0L

    // Red-zone check result, refreshed at most once a minute.
    private var redNow = false
    /**
     * Wall-clock time, so offAdsOk also refreshes when the clock moves backwards.
     */
    private var redCheckedAt = 0L

    // Generation counters: a load callback only counts if no newer load was started.
    internal var appOpenGen = 0
    internal var interGen = 0
    internal var rewardedGen = 0

    /**
     * Weak, so the ad can still be collected; it lets shouldRecheck see whether this ad was
     * already rechecked.
     */
    private var recheckedAd: WeakReference<AppOpenAd>? = null

    internal var showingFullScreen = false
    internal var fullScreenAt = 0L
    /**
     * An elapsedRealtime deadline set by quiet; interstitial ticks, breaks, resumeLoads and late
     * app-open shows wait until it passes.
     */
    internal var quietUntil = 0L

    /**
     * Callbacks waiting for MobileAds.initialize; they are dropped unrun when init throws or
     * consent will not allow ads.
     */
    private val sdkWaiters = mutableListOf<() -> Unit>()
    private var sdkInitCalled = false
    private var sdkReady = false

    /**
     * Weak reference to the foreground activity; loads, retries and shows bail out when it is
     * null.
     */
    internal var resumed: WeakReference<Activity>? = null
    private var lastBackgroundAt = 0L

    /**
     * retrying holds keys with a pending retryLoad to stop duplicates; retryCount is bumped by
     * unstuck and cleared by retryReset on "loaded" or "shown".
     */
    internal val retrying = mutableSetOf<String>()
    internal val retryCount = mutableMapOf<String, Int>()

    // 0 unknown, 1 asked, 2 settled.
    private var consentState = 0

    /**
     * Volatile so a write from the privacy form callback is seen by any thread; while set, adsOn
     * is false.
     */
    @Volatile private var consentWithdrawn = false

    /**
     * Observing ProcessLifecycleOwner makes onStart and onStop run when the whole app enters or
     * leaves the foreground, not per activity.
     */
    fun install(app: Application) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        app.registerActivityLifecycleCallbacks(AdsManagerInstallCallbacks())
        main.launch { watchVpnState() }
        main.launch { interTickLoop() }
    }

    /**
     * Wall-clock gap since "last_ad"; a negative gap, from a clock set back, counts as over. gap_s
     * is clamped to 0..604800 s. Example: gap_s 90 and last ad 60 s ago gives 60,000 < 90,000, so
     * false.
     */
    internal fun adGapOver(): Boolean {
        val since = System.currentTimeMillis() - prefs.getLong("last_ad", 0L)
        return since < 0L || since >= cfg.gap_s.coerceIn(0, 604800) * 1000L
    }

    /**
     * The lambda is evaluated only when ev_detail is on, and any exception it throws yields null.
     */
    internal fun adapterName(info: () -> ResponseInfo?): String? {
        if (!cfg.ev_detail) return null
        return runCatching { info()?.mediationAdapterClassName }.getOrNull()
    }

    private fun adsOn(): Boolean =
        cfg.enabled && !consentWithdrawn && !isTv && App.initError == null && pastGrace() && !adFree()

    /**
     * && binds before ||, so this is base gates AND ((disconnected AND offAdsOk) OR
     * connectedAdsOk).
     */
    internal fun allowedNow(): Boolean = adsOn() && (vpnOff() && offAdsOk() || connectedAdsOk())

    /**
     * Reads prefs written by rememberConfig instead of cfg. Missing "ao" means no launch app-open,
     * grace_h defaults to 24 and wc_direct to true. Any state other than Disconnected, Connecting
     * included, needs "wc", a Connected state and, with wc_direct, adsDirect. Example: installed
     * 10 h ago with grace_h 24 gives false unless "test" is set.
     */
    private fun appOpenAtLaunch(): Boolean {
        if (!prefs.getBoolean("ao", false) || isTv || App.initError != null || adFree()) return false
        if (!vpnOff()) {
            if (!prefs.getBoolean("wc", false)) return false
            if (VpnManager.state.value != VpnManager.State.Connected ||
                prefs.getBoolean("wc_direct", true) && !VpnManager.adsDirect
            ) return false
        }
        return prefs.getBoolean("test", false) ||
            System.currentTimeMillis() - installedAt >= prefs.getInt("grace_h", 24) * 3_600_000L
    }

    /**
     * With the direct flag set, ads while connected also need VpnManager.adsDirect.
     */
    private fun connectedAdsOk(): Boolean {
        val whileConnected = cfg.while_connected
        return whileConnected.enabled && VpnManager.state.value == VpnManager.State.Connected &&
            (!whileConnected.direct || VpnManager.adsDirect)
    }

    /**
     * Clears only the wish; a cached app-open ad stays for a later session.
     */
    private fun dropAppOpen() {
        appOpenWanted = false
    }

    private fun endSplash() {
        splashTimer?.cancel()
        splashTimer = null
        splashUntil = 0L
        _cover.value = false
    }

    /**
     * Runs then at once when the SDK is ready. Otherwise it is queued when consent already allows
     * ads, or when an activity is given and consent is not settled; a null activity without
     * consent drops then. startSdk may still discard the queue when allowedNow is false.
     */
    internal fun ensureSdk(activity: Activity?, then: () -> Unit) {
        if (sdkReady) { then(); return }

        val consent = UserMessagingPlatform.getConsentInformation(App.instance)
        if (consent.canRequestAds()) {
            sdkWaiters += then
            startSdk(consent)
        } else if (activity != null && consentState < 2) {
            sdkWaiters += then
        }

        // The consent request goes out once per cycle; onStart resets state 2 to 0 while the SDK
        // is not ready, so the next foreground asks again.
        if (activity != null && consentState == 0) {
            consentState = 1
            val onConsent = {
                consentState = 2
                startSdk(consent)
            }
            // Success, failure and a throwing request all end in onConsent, so consent always
            // settles and startSdk gets its chance.
            try {
                consent.requestConsentInfoUpdate(
                    activity, ConsentRequestParameters.Builder().build(),
                    { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onConsent() } },
                    { onConsent() },
                )
            } catch (e: Throwable) {
                onConsent()
            }
        }
    }

    internal fun event(
        what: String,
        kind: String,
        ms: Long = 0L,
        info: String = "",
        error: AdError? = null,
        adapter: String? = null,
    ) {
        // Load events are throttled to one per kind per minute.
        if (what == "load" || what == "load_fail") {
            val now = SystemClock.elapsedRealtime()
            val key = "$what|$kind"
            // A missing key defaults to -60,000, and elapsedRealtime is never negative, so the
            // first event of each key always passes.
            if (now - (eventAt[key] ?: -60_000L) < 60_000L) return
            eventAt[key] = now
        }
        // Detail is built only with ev_detail on; any exception in AdRules.detail yields null.
        val detail = if (!cfg.ev_detail) null else runCatching {
            AdRules.detail(
                error?.domain,
                error?.message,
                error?.cause?.code,
                adapter ?: (error as? LoadAdError)?.responseInfo?.mediationAdapterClassName,
                retryCount[kind] ?: 0,
                resumed?.get() != null,
                _cover.value,
                VpnManager.state.value,
                VpnManager.adsDirect,
                offAdsOk(),
                cfg.connected_only,
            )
        }.getOrNull()
        retryReset(what, kind)
        // Sending runs on the IO dispatcher so the caller never waits on it.
        main.launch(Dispatchers.IO) { sendAdEvent(what, kind, ms, info, detail) }
    }

    /**
     * ANDROID_ID hashed with MD5, written as two uppercase hex digits per byte (32 characters);
     * any failure gives an empty string.
     */
    private fun hashedAndroidId(): String = runCatching {
        val id = Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        MessageDigest.getInstance("MD5").digest(id.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
    }.getOrDefault("")

    /**
     * Three gaps must all pass: since the last interstitial, since the last app-open and the
     * global "last_ad" gap. Example: min_gap_s 120 with an interstitial 100 s ago gives false.
     */
    internal fun interGapOk(): Boolean {
        val interstitial = cfg.interstitial
        val now = SystemClock.elapsedRealtime()
        return (interShownAt == 0L || now - interShownAt >= interstitial.min_gap_s * 1000L) &&
            (appOpenShownAt == 0L || now - appOpenShownAt >= interstitial.app_open_gap_s * 1000L) &&
            adGapOver()
    }

    internal fun interReady(): Boolean =
        interAd != null && SystemClock.elapsedRealtime() - interLoadedAt < INTER_MAX_AGE_MS

    /**
     * Throttled twice by every_s, from the last attempt and from the last full-screen ad. Example:
     * every_s 300 tried at t means nothing before t + 300 s. A ready ad is shown; otherwise a load
     * is queued.
     */
    internal fun interTick() {
        val interstitial = cfg.interstitial
        if (interstitial.every_s <= 0 || !interstitial.enabled || !allowedNow() || !adGapOver()) return
        val activity = resumed?.get() ?: return
        val now = SystemClock.elapsedRealtime()
        if (showingFullScreen || _cover.value || now < quietUntil ||
            now - interTriedAt < interstitial.every_s * 1000L
        ) return
        if (fullScreenAt != 0L && now - fullScreenAt < interstitial.every_s * 1000L) return
        // Stamped before showing or loading, so a failed load still waits a full every_s.
        interTriedAt = now
        if (interReady()) {
            showInterstitial(activity, "timer") {}
            return
        }
        // A null activity means ensureSdk never asks for consent here; without it the load is
        // simply dropped.
        ensureSdk(null) { loadInterstitial() }
    }

    /**
     * Only placements in the config's after list qualify; cancelling interJob leaves at most one
     * pending break.
     */
    internal fun interstitialBreak(placement: String) {
        val interstitial = cfg.interstitial
        if (!adsOn() || !interstitial.enabled || !interstitial.after.contains(placement)) return
        if (resumed?.get() == null || SystemClock.elapsedRealtime() < quietUntil) return
        interJob?.cancel()
        val offAt = SystemClock.elapsedRealtime()
        interJob = main.launch { awaitInterstitialBreak(interstitial, offAt, placement) }
    }

    private fun isTestDevice(): Boolean =
        cfg.test_devices.any { ReferralRepository.deviceId.startsWith(it) }

    /**
     * Gated 10 s after the last show attempt, optionally re-armed with a delay from
     * AdRules.pastGateMs. A cached ad younger than 4 hours goes straight to tryShowAppOpen; an
     * older one is dropped and reloaded.
     */
    internal fun loadAppOpen() {
        if (!allowedNow() || !cfg.app_open.enabled || !adGapOver()) return
        if (SystemClock.elapsedRealtime() - appOpenShowAt < 10_000L) {
            if (cfg.rearm_gate) {
                retryLoad(
                    "app_open_gate",
                    delayMs = AdRules.pastGateMs(250L, appOpenShowAt, SystemClock.elapsedRealtime()),
                ) { loadAppOpen() }
            }
            return
        }
        if (appOpenAd != null && SystemClock.elapsedRealtime() - appOpenLoadedAt < APP_OPEN_MAX_AGE_MS) {
            tryShowAppOpen()
            return
        }
        appOpenAd = null
        val unit = cfg.app_open.unit
        if (unit.isBlank()) return
        // When AdRules.stuck reports the pending load as stuck past load_stuck_s, the flag is
        // cleared so a lost callback cannot block loads forever.
        if (unstuck("app_open", appOpenLoading, appOpenLoadStart)) appOpenLoading = false
        if (appOpenLoading || !sdkReady) return
        appOpenLoading = true
        val start = SystemClock.elapsedRealtime()
        appOpenLoadStart = start
        // The new generation and start time go to the callback together.
        val gen = ++appOpenGen
        event("load", "app_open")
        AppOpenAd.load(App.instance, unit, AdRequest.Builder().build(), AppOpenLoadCallback(gen, start))
    }

    internal fun loadInterstitial() {
        val interstitial = cfg.interstitial
        // Returns early while a fresh ad is cached, so an expired ad is the only one replaced
        // below.
        if (!allowedNow() || !interstitial.enabled || !sdkReady || interReady()) return
        if (unstuck("inter", interLoading, interLoadStart)) interLoading = false
        if (interLoading) return
        interAd = null
        val unit = interstitial.unit
        if (unit.isBlank()) return
        interLoading = true
        val start = SystemClock.elapsedRealtime()
        interLoadStart = start
        val gen = ++interGen
        event("load", "inter")
        InterstitialAd.load(App.instance, unit, AdRequest.Builder().build(), InterstitialLoadCallback(gen, start))
    }

    /**
     * Wall-clock time read back by adGapOver for the global gap.
     */
    internal fun markAdShown() {
        prefs.edit().putLong("last_ad", System.currentTimeMillis()).apply()
    }

    // Ads while disconnected: only when not connected-only and no red-zone signal within RED_STICKY_MS.
    private fun offAdsOk(): Boolean = runCatching {
        // Compared with false so a null connected_only blocks disconnected ads too.
        if (cfg.connected_only != false) return@runCatching false
        val now = System.currentTimeMillis()
        val since = now - redCheckedAt
        // Refreshed once 60,001 ms have passed or the clock went backwards; a positive result also
        // stamps "red_seen".
        if (since < 0L || since >= 60_001L) {
            redCheckedAt = now
            redNow = redSignals()
            if (redNow) prefs.edit().putLong("red_seen", now).apply()
        }
        if (redNow) return@runCatching false
        val seen = prefs.getLong("red_seen", 0L)
        // abs copes with a clock set back. Example: red_seen 3 days ago is under 7 days, so false.
        // Any exception also gives false.
        seen == 0L || abs(now - seen) >= RED_STICKY_MS
    }.getOrDefault(false)

    fun showPrivacyOptions(activity: Activity) {
        runCatching { openPrivacyForm(activity, formCanShareInfo = true) }
            .onFailure { Log.w(TAG, "privacy options form failed", it) }
    }

    // On a form error with formCanShareInfo set, refresh consent info once and reopen the form.
    private fun openPrivacyForm(activity: Activity, formCanShareInfo: Boolean) {
        // On a form error the first pass refreshes consent info and reopens with formCanShareInfo
        // false, so a second error falls through to the event and afterPrivacyForm instead of
        // looping.
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null && formCanShareInfo) {
                runCatching {
                    UserMessagingPlatform.getConsentInformation(App.instance)
                        .requestConsentInfoUpdate(
                            activity, ConsentRequestParameters.Builder().build(),
                            {
                                runCatching { openPrivacyForm(activity, formCanShareInfo = false) }
                                    .onFailure { Log.w(TAG, "privacy options form failed", it) }
                            },
                            { error -> event("privacy", "ump", info = "u" + error.errorCode) },
                        )
                }.onFailure { event("privacy", "ump", info = formError.errorCode.toString()) }
                return@showPrivacyOptionsForm
            }
            event("privacy", "ump", info = formError?.errorCode?.toString() ?: "")
            afterPrivacyForm()
        }
    }

    /**
     * Any exception reading consent status gives false.
     */
    fun privacyRequired(): Boolean = runCatching {
        UserMessagingPlatform.getConsentInformation(App.instance).privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }.getOrDefault(false)

    /**
     * If reading canRequestAds throws, ads count as allowed.
     */
    private fun afterPrivacyForm() {
        val canRequest = runCatching {
            UserMessagingPlatform.getConsentInformation(App.instance).canRequestAds()
        }.getOrDefault(true)
        consentWithdrawn = !canRequest
        if (!canRequest) {
            // Consent withdrawn: drop every cached ad and the pending interstitial.
            appOpenAd = null
            interAd = null
            rewardedAd = null
            _rewardedReady.value = false
            dropAppOpen()
            interJob?.cancel()
        }
    }

    /**
     * Test devices skip the grace period; the rest wait grace_hours from install by wall clock.
     */
    fun pastGrace(now: Long = System.currentTimeMillis()): Boolean =
        isTestDevice() || now - installedAt >= cfg.grace_hours * 3_600_000L

    /**
     * Keeps a rewarded ad younger than 55 minutes; otherwise clears the ready flag and starts a
     * fresh load.
     */
    internal fun preloadRewarded() {
        if (!sdkReady || !cfg.rewarded.enabled || !allowedNow()) return
        if (unstuck("rewarded", rewardedLoading, rewardedLoadStart)) rewardedLoading = false
        if (rewardedLoading) return
        if (rewardedAd != null && SystemClock.elapsedRealtime() - rewardedLoadedAt < REWARDED_MAX_AGE_MS) return
        rewardedAd = null
        _rewardedReady.value = false
        val unit = cfg.rewarded.unit
        if (unit.isBlank()) return
        rewardedLoading = true
        val start = SystemClock.elapsedRealtime()
        rewardedLoadStart = start
        val gen = ++rewardedGen
        RewardedAd.load(App.instance, unit, AdRequest.Builder().build(), RewardedLoadCallback(gen, start))
    }

    internal fun recheckAppOpen(ad: AppOpenAd, errorCode: Int) {
        val recheckMs = cfg.app_open.recheck_ms
        if (!AdRules.shouldRecheck(errorCode, recheckMs, appOpenAd === ad, recheckedAd?.get() === ad)) return
        recheckedAd = WeakReference(ad)
        // The fully qualified name calls the package-level recheckAppOpen, not this member, which
        // would recurse.
        main.launch { com.galriria.vpn.core.recheckAppOpen(recheckMs, ad) }
    }

    /**
     * Any exception counts as a red signal, which blocks disconnected ads.
     */
    private fun redSignals(): Boolean = runCatching {
        if (Quota.inChina()) {
            true
        } else {
            val (isos, mccs) = LocalCountry.telephony()
            LocalCountry.matches(isos, mccs, TimeZone.getDefault().id, RED_ISO, RED_MCC, RED_ZONES)
        }
    }.getOrDefault(true)

    /**
     * Skipped during a full-screen ad or a quiet period; rewarded is preloaded first, app-open
     * only when wanted.
     */
    internal fun resumeLoads() {
        if (!sdkReady || showingFullScreen || !allowedNow() || SystemClock.elapsedRealtime() < quietUntil) return
        preloadRewarded()
        if (wantAppOpen()) loadAppOpen()
    }

    internal fun retryLoadOk(needGap: Boolean) = allowedNow() && resumed?.get() != null && (!needGap || adGapOver())

    /**
     * The key goes into retrying before the coroutine starts, so a repeat call with the same key
     * returns early.
     */
    internal fun retryLoad(key: String, needGap: Boolean = true, delayMs: Long = 0L, load: () -> Unit) {
        if (key in retrying || !retryLoadOk(needGap)) return
        retrying += key
        main.launch { retryLoadAfterDelay(delayMs, key, load, needGap) }
    }

    private fun retryReset(what: String, kind: String) {
        if (what != "loaded" && what != "shown") return
        retryCount.remove(kind)
    }

    /**
     * Needs both a check URL and direct ad routing; the check runs on the IO dispatcher.
     */
    internal fun routeCheck() {
        val checkUrl = cfg.while_connected.check_url
        if (checkUrl.isBlank() || !VpnManager.adsDirect) return
        main.launch(Dispatchers.IO) { com.galriria.vpn.core.routeCheck(checkUrl) }
    }

    /**
     * With no cached ad, then runs at once. The ad is cleared before showing so it can never be
     * shown twice.
     */
    internal fun showInterstitial(activity: Activity, placement: String, then: () -> Unit) {
        val ad = interAd ?: run { then(); return }
        interAd = null
        var done = false
        // Runs `then` once, whichever of dismiss, show failure or a throwing show() comes first.
        val finish = {
            if (!done) {
                done = true
                then()
            }
        }
        ad.fullScreenContentCallback = InterstitialShowCallback(placement, ad, finish)
        runCatching { ad.show(activity) }.onFailure { finish() }
    }

    /**
     * sdkInitCalled lets initialize run once; a throw resets it so a later call can try again.
     * Test device IDs are set before initialize so they apply to the first requests.
     */
    private fun startSdk(consent: ConsentInformation) {
        if (sdkInitCalled) return
        if (consent.canRequestAds() && allowedNow()) {
            sdkInitCalled = true
            runCatching {
                if (isTestDevice()) {
                    MobileAds.setRequestConfiguration(
                        RequestConfiguration.Builder().setTestDeviceIds(listOf(hashedAndroidId())).build()
                    )
                }
                MobileAds.initialize(App.instance) {
                    sdkReady = true
                    // Waiters are copied and the queue cleared before they run; each runs inside
                    // runCatching so one failure does not stop the rest.
                    val waiters = sdkWaiters.toList()
                    sdkWaiters.clear()
                    waiters.forEach { runCatching { it() } }
                }
            }.onFailure {
                Log.w(TAG, "init failed", it)
                sdkInitCalled = false
                sdkWaiters.clear()
                dropAppOpen()
            }
        } else if (consentState == 2 || !allowedNow()) {
            sdkWaiters.clear()
            if (!consent.canRequestAds()) dropAppOpen()
        }
    }

    /**
     * Needs a foreground activity so ensureSdk can ask for consent; then preloads rewarded and, if
     * wanted, app-open.
     */
    internal fun startSession() {
        val activity = resumed?.get() ?: return
        if (!allowedNow()) return
        ensureSdk(activity) {
            preloadRewarded()
            if (wantAppOpen()) loadAppOpen()
        }
    }

    /**
     * Cancelling the old timer leaves one timeout coroutine, tied to the new deadline.
     */
    private fun startSplash(now: Long, ms: Long) {
        splashUntil = now + ms
        _cover.value = true
        splashTimer?.cancel()
        splashTimer = main.launch { startSplashTimeout(ms) }
    }

    /**
     * During the splash an ad shows at once. Outside it, late_show must be on and the wait within
     * late_max_s (0 means no limit), and a quiet period defers the show. Example: late_max_s 5
     * asked 7 s ago logs "late" and drops the wish.
     */
    internal fun tryShowAppOpen() {
        val ad = appOpenAd ?: return
        if (!appOpenWanted || !adGapOver()) return
        if (SystemClock.elapsedRealtime() - appOpenLoadedAt >= APP_OPEN_MAX_AGE_MS) {
            appOpenAd = null
            loadAppOpen()
            return
        }
        val appOpen = cfg.app_open
        val now = SystemClock.elapsedRealtime()
        val inSplash = splashUntil != 0L && now < splashUntil
        if (!inSplash) {
            // && binds first: too late means late_show is off, or a nonzero limit was passed.
            if (!appOpen.late_show || appOpen.late_max_s > 0 && now - appOpenAskedAt > appOpen.late_max_s * 1000L) {
                appOpenWanted = false
                event("late", "app_open")
                return
            }
            if (now < quietUntil) {
                main.launch { tryShowAppOpenAfterQuiet(now) }
                return
            }
        }
        if (!allowedNow()) return
        val activity = resumed?.get()
        if (activity == null || showingFullScreen) return
        // Wish and cached ad are cleared before showing so a second call cannot reuse the ad.
        appOpenWanted = false
        appOpenAd = null
        ad.fullScreenContentCallback = AppOpenFullScreenCallback(inSplash, ad)
        appOpenShowAt = SystemClock.elapsedRealtime()
        // A throwing show undoes the full-screen flag and removes the cover unless a splash
        // deadline is still set.
        runCatching { ad.show(activity) }.onFailure {
            showingFullScreen = false
            if (splashUntil == 0L) _cover.value = false
        }
    }

    /**
     * On a stuck load it bumps the retry count and logs the elapsed time before telling the caller
     * to clear its flag.
     */
    private fun unstuck(kind: String, loading: Boolean, startedAt: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (!AdRules.stuck(loading, startedAt, now, cfg.load_stuck_s)) return false
        retryCount[kind] = (retryCount[kind] ?: 0) + 1
        event("load_stuck", kind, now - startedAt)
        return true
    }

    /**
     * Only Disconnected counts; Connecting and other states are not off.
     */
    private fun vpnOff(): Boolean = VpnManager.state.value == VpnManager.State.Disconnected

    /**
     * With preload on, app-open ads load even when no show is wanted.
     */
    internal fun wantAppOpen(): Boolean =
        cfg.app_open.enabled && (appOpenWanted || cfg.app_open.preload)

    /**
     * A timeout makes withTimeoutOrNull return null, read as false; the event carries the elapsed
     * wait.
     */
    suspend fun awaitTurbo(waitMs: Long = cfg.rewarded.grant_wait_ms): Boolean {
        val start = SystemClock.elapsedRealtime()
        val ok = withTimeoutOrNull(waitMs) { awaitTurboOk() } ?: false
        event(if (ok) "turbo_ok" else "turbo_timeout", "rewarded", SystemClock.elapsedRealtime() - start)
        return ok
    }

    /**
     * connect is passed to showInterstitial, which runs it through its once-only finish after the
     * ad; otherwise it runs now.
     */
    fun beforeConnect(activity: Activity, connect: () -> Unit) {
        val interstitial = cfg.interstitial
        if (interstitial.before_connect && interstitial.enabled && allowedNow() && !showingFullScreen &&
            interReady() && interGapOk()
        ) {
            showInterstitial(activity, "connect", connect)
            return
        }
        connect()
    }

    /**
     * Same gating as beforeConnect, with stop run after the interstitial or at once.
     */
    fun beforeDisconnect(activity: Activity, stop: () -> Unit) {
        val interstitial = cfg.interstitial
        if (interstitial.before_disconnect && interstitial.enabled && allowedNow() && !showingFullScreen &&
            interReady() && interGapOk()
        ) {
            showInterstitial(activity, "disconnect", stop)
            return
        }
        stop()
    }

    /**
     * Returns while a full-screen ad shows, since that round trip is not a new session. Cold means
     * never backgrounded. Splash length is clamped to 0..10,000 ms. Example: session_gap_s 30 and
     * 20 s away gives no new app-open wish.
     */
    override fun onStart(owner: LifecycleOwner) {
        val now = SystemClock.elapsedRealtime()
        if (showingFullScreen) return
        // Lets ensureSdk ask for consent again when the SDK never started.
        if (!sdkReady && consentState == 2) consentState = 0
        val cold = lastBackgroundAt == 0L
        if (cold || prefs.getBoolean("splash_warm", false)) {
            val splashMs = prefs.getLong("splash_ms", LaunchCfg().splash_ms).coerceIn(0L, 10_000L)
            if (splashMs > 0L) startSplash(now, splashMs)
        }
        if (cold || now - lastBackgroundAt >= cfg.app_open.session_gap_s * 1000L) {
            appOpenAskedAt = now
            appOpenWanted = appOpenAtLaunch() && (cold || prefs.getBoolean("ao_warm", true))
            main.launch { onStartBlock() }
        }
    }

    /**
     * Backgrounding ends the session: the wish, splash and any pending interstitial break are
     * dropped.
     */
    override fun onStop(owner: LifecycleOwner) {
        lastBackgroundAt = SystemClock.elapsedRealtime()
        appOpenWanted = false
        endSplash()
        interJob?.cancel()
        interJob = null
    }

    /**
     * Sets an elapsedRealtime deadline; a later call replaces an earlier one, even a longer one.
     */
    fun quiet(ms: Long) {
        quietUntil = SystemClock.elapsedRealtime() + ms
    }

    // Caches the launch-time flags so the next cold start can decide before the remote config arrives.
    fun rememberConfig(a: AdsCfg, l: LaunchCfg = LaunchCfg()) {
        runCatching {
            val editor = prefs.edit()
                .putLong("splash_ms", l.splash_ms)
                .putBoolean("splash_warm", l.splash_warm)
                .putBoolean("ao", a.enabled && a.app_open.enabled && a.app_open.unit.isNotBlank())
                .putInt("grace_h", a.grace_hours)
                .putLong("ao_ms", a.app_open.timeout_ms)
                .putBoolean("ao_cover", a.app_open.cover)
                .putBoolean("ao_warm", a.app_open.warm)
                .putBoolean("wc", a.enabled && a.while_connected.enabled)
                .putBoolean("wc_direct", a.while_connected.direct)
            val test = a.test_devices.any { ReferralRepository.deviceId.startsWith(it) }
            editor.putBoolean("test", test).apply()
            if (a.connected_only == true) {
                prefs.edit().putLong("red_seen", System.currentTimeMillis()).apply()
            }
        }
    }

    /**
     * Waits up to timeoutMs for the SDK and again for a fresh ad; still no ad logs "unavailable".
     * allowedNow is checked again after the waits. The ad is cleared before showing, and a 120 s
     * quiet period holds back other ads while it is up.
     */
    suspend fun showRewarded(activity: Activity, timeoutMs: Long = cfg.rewarded.load_timeout_ms): RewardResult {
        if (!cfg.rewarded.enabled || !allowedNow()) return RewardResult.Unavailable
        if (!sdkReady) {
            // withTimeoutOrNull returns null on timeout, which gives Unavailable.
            withTimeoutOrNull(timeoutMs) { activity.awaitSdk() } ?: return RewardResult.Unavailable
        }
        if (rewardedAd == null || SystemClock.elapsedRealtime() - rewardedLoadedAt >= REWARDED_MAX_AGE_MS) {
            preloadRewarded()
            withTimeoutOrNull(timeoutMs) { awaitRewardedReady() }
        }
        val ad = rewardedAd ?: run {
            event("unavailable", "rewarded")
            return RewardResult.Unavailable
        }
        if (!allowedNow()) return RewardResult.Unavailable
        rewardedAd = null
        _rewardedReady.value = false
        ad.setServerSideVerificationOptions(
            ServerSideVerificationOptions.Builder()
                .setUserId(ReferralRepository.deviceId)
                .setCustomData("turbo")
                .build()
        )
        // The continuation goes to RewardedFullScreenCallback; a throwing show resumes it with
        // Unavailable only if still active, then ends the quiet period and restarts loads.
        return suspendCancellableCoroutine { cont ->
            val earned = Ref.BooleanRef()
            ad.fullScreenContentCallback = RewardedFullScreenCallback(ad, earned, cont)
            quiet(120_000L)
            runCatching { ad.show(activity, RewardEarnedListener(earned, this)) }.onFailure {
                if (cont.isActive) cont.resume(RewardResult.Unavailable)
                quietUntil = 0L
                resumeLoads()
            }
        }
    }

    /**
     * Returns null when no card should show: paid tier, no turbos left, a placement not listed, or
     * a VPN state other than Disconnected with offAdsOk or Connected with connectedAdsOk. Hours
     * are minutes / 60, at least 1: 90 gives 1, 180 gives 3. waiting is set only when the ad is
     * not loaded and wait is true.
     */
    fun turboOffer(
        status: ReferralStatus,
        state: VpnManager.State,
        loaded: Boolean,
        placement: String,
        wait: Boolean = false,
    ): TurboOffer? {
        val cfg = cfg
        if (!adsOn() || !cfg.rewarded.enabled || !cfg.rewarded.placements.contains(placement)) return null
        if (status.tier >= 1 || status.turboLeft <= 0) return null
        if (!AdRules.turboCardOk(loaded, cfg.rewarded.show_unready, cfg.rewarded.unit.isNotBlank())) return null
        if (state == VpnManager.State.Disconnected) {
            if (!offAdsOk()) return null
        } else if (state != VpnManager.State.Connected || !connectedAdsOk()) {
            return null
        }
        val minutes = status.turboMinutes.takeIf { it > 0 } ?: cfg.rewarded.turbo_minutes
        val hours = (minutes / 60).coerceAtLeast(1)
        return TurboOffer(hours, status.turboLeft, !loaded && wait)
    }

    enum class RewardResult { Earned, NotEarned, Unavailable }

    data class TurboOffer(val hours: Int, val left: Int, val waiting: Boolean = false)
}
