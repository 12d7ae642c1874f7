package com.galriria.vpn.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.net.TrafficStats
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager

import com.galriria.vpn.App
import com.galriria.vpn.data.QuotaCfg
import com.galriria.vpn.data.ReferralRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Daily data allowance.
 *
 * Counts only this app's own traffic: the tunnel's byte counter when it reports one, otherwise
 * our uid's rx+tx via TrafficStats. Usage is stored per day in preferences and reconciled with
 * the server.
 */
object Quota {
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    internal val prefs by lazy { App.instance.getSharedPreferences("quota", Context.MODE_PRIVATE) }

    private val _cfg = MutableStateFlow(loadCfg())
    val cfg: StateFlow<QuotaCfg> = _cfg.asStateFlow()
    internal val _used = MutableStateFlow(0L)
    val used: StateFlow<Long> = _used.asStateFlow()

    // Whether the over-limit prompt should be shown.
    val overPrompt = MutableStateFlow(false)

    // Per-session counter state.
    private var lastTotal = -1L
    private var lastSrc = 0
    private var ticks = 0

    // Stable install id: hashed Android ID, falling back to the referral device id.
    internal val aid: String by lazy { deviceAid() }
    // Elapsed-realtime of the last sync start; a failed sync is retried after 10s.
    @Volatile private var lastSyncAt = 0L
    @Volatile private var lastSyncOk = false
    private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var syncing = false

    /** Mainland China time zone IDs (including legacy aliases). */
    private val CN_ZONES = setOf("Asia/Shanghai", "Asia/Chongqing", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC")

    // Hex SHA-256 of a prefixed Android ID (or device id), shortened to 32 chars.
    private fun deviceAid(): String {
        // A failed lookup or a null id becomes blank, and blank or that one fixed value falls back
        // to the referral device id.
        val raw = (runCatching { Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) }
            .getOrNull() ?: "")
            .let { if (it.isBlank() || it == "9774d56d682e549c") ReferralRepository.deviceId else it }
        // Changing this prefix changes every aid, and the aid is what quotaSync reports usage
        // under.
        val d = MessageDigest.getInstance("SHA-256")
            .digest("acmevpn-q1:$raw".toByteArray())
        // SHA-256 gives 64 hex chars; the last 32 (final 16 bytes) are kept.
        return d.joinToString("") { "%02x".format(Locale.ROOT, it) }.takeLast(32)
    }

    // --- China-signal probe ---
    // Derived from the SIM/network country ISO, the operator codes (MCC 460), then zone+locale.
    // Cached 60s.
    @Volatile private var cnCheckedAt = 0L
    @Volatile private var cnNow = false
    private const val CN_STICKY_MS = 604_800_000L // 7d since China was last detected

    // True when the SIM/network country or operator is Chinese. With no telephony info at all,
    // falls back to a Chinese time zone plus a mainland Chinese locale. Errors count as false.
    @SuppressLint("MissingPermission")
    private fun cnSignals(): Boolean = try {
        val ctx = App.instance
        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val iso = listOf(tm?.simCountryIso, tm?.networkCountryIso).map { (it ?: "").trim().lowercase() }
        val ids = listOf(tm?.simOperator, tm?.networkOperator).map { (it ?: "").trim() }
        when {
            iso.contains("cn") -> true
            ids.any { it.startsWith("460") } -> true   // PLMN 460xx = mainland Chinese carrier
            // Telephony reports something, and it isn't Chinese → not CN.
            (ids + iso).any { it.isNotEmpty() } -> false
            else -> CN_ZONES.contains(TimeZone.getDefault().id) &&
                listOfNotNull(LocaleManager.ownLocale(ctx), Resources.getSystem().configuration.locales[0]).any {
                    it.language == "zh" && it.country.uppercase() !in setOf("TW", "HK", "MO")
                }
        }
    } catch (t: Throwable) {
        false
    }

    /** True while the device currently reports CN, OR it did within the 7d sticky window.
     * Cached 60s so calling this per-session is cheap. */
    fun inChina(): Boolean = try {
        val now = System.currentTimeMillis()
        // Also re-probes when the clock has moved backwards, since a negative difference falls
        // outside the range.
        if (now - cnCheckedAt !in 0L..60_000L) {
            cnCheckedAt = now
            cnNow = cnSignals()
            if (cnNow) {
                val seen = prefs.getLong("cn_seen", 0L)
                // Written at most once an hour while China is detected, to limit preference
                // writes.
                if (now - seen !in 0L..3_600_000L) prefs.edit().putLong("cn_seen", now).apply()
            }
        }
        if (cnNow) true else {
            val lastSeen = prefs.getLong("cn_seen", 0L)
            // abs lets a clock set backwards still fall inside the 7-day window; zero means never
            // seen.
            lastSeen > 0L && abs(now - lastSeen) < CN_STICKY_MS
        }
    } catch (t: Throwable) {
        false
    }

    // --- helpers ---
    internal fun dayKey(): String {
        // An unrecognised id yields GMT rather than failing; only a thrown error falls back to the
        // device zone.
        val tz = runCatching { TimeZone.getTimeZone(_cfg.value.tz) }.getOrNull() ?: TimeZone.getDefault()
        val c = Calendar.getInstance(tz)
        // MONTH is zero-based; Locale.ROOT keeps the key in ASCII digits whatever the user's
        // locale.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }
    private fun loadCfg(): QuotaCfg =
        runCatching { json.decodeFromString(QuotaCfg.serializer(), prefs.getString("cfg", null) ?: "") }.getOrNull() ?: QuotaCfg()
    private fun uidBytes(): Long {
        // Our own uid, both directions.
        val uid = Process.myUid()
        val rx = TrafficStats.getUidRxBytes(uid)
        val tx = TrafficStats.getUidTxBytes(uid)
        // TrafficStats reports a negative value when unsupported; -1 means no usable reading.
        return if (rx < 0 || tx < 0) -1L else rx + tx
    }

    // Not a Play install and not premium, and then either enabled by config, listed as a test
    // device (id prefix of at least 6 chars), or local_cn set while the device looks to be in China.
    fun applies(): Boolean {
        if (ReferralRepository.isPlayInstall() || ReferralRepository.status.value.premiumNow()) return false
        val c = _cfg.value
        if (c.enabled) return true
        val did = ReferralRepository.deviceId
        // The minimum prefix length keeps a short entry from matching many devices.
        if (c.test_devices?.any { t -> did.startsWith(t) && t.length >= 6 } == true) return true
        if (c.local_cn && inChina()) return true
        return false
    }
    fun exceeded(): Boolean = applies() && refresh() >= limitBytes()
    /**
     * daily_mb is in MiB, e.g. 500 gives 524,288,000 bytes.
     */
    fun limitBytes(): Long = _cfg.value.daily_mb * 1_048_576L

    fun refresh(): Long {
        val today = dayKey()
        // The first read on a new day stores zero for that day.
        val u = if (prefs.getString("day", "") != today) {
            prefs.edit().putString("day", today).putLong("bytes", 0L).apply(); 0L
        } else prefs.getLong("bytes", 0L)
        _used.value = u
        return u
    }

    fun remember(c: QuotaCfg) { _cfg.value = c; prefs.edit().putString("cfg", json.encodeToString(QuotaCfg.serializer(), c)).apply() }

    /** Resets the per-session counters and syncs with the server. */
    fun startCounting() { lastTotal = -1; lastSrc = 0; ticks = 0; sync() }

    fun sync() {
        if (!applies() || syncing) return
        val day = dayKey(); val local = refresh()
        syncing = true
        lastSyncAt = SystemClock.elapsedRealtime()
        io.launch {
            try {
                // A null result marks the sync as failed, which makes tick retry after 10s.
                val s = ReferralRepository.quotaSync(aid, day, local); lastSyncOk = s != null
                // Only raises local usage, never lowers it, and is dropped if the day rolled over
                // during the request.
                if (s != null && dayKey() == day && s > refresh()) {
                    prefs.edit().putString("day", day).putLong("bytes", s).apply(); _used.value = s
                }
            } finally { syncing = false }
        }
    }

    /** One accrual tick. Returns whether the daily allowance is exceeded. */
    fun tick(): Boolean {
        // Accrue only this app's own bytes. Source preference: the tunnel's byte counter;
        // else our uid's own bytes via TrafficStats.
        val bt = BoxTraffic.total
        // 1 is the tunnel counter, 2 the uid fallback; lastSrc 0 means no reading yet, so the
        // first tick never accrues.
        val src = if (bt >= 0) 1 else 2
        val total = if (src == 1) bt else uidBytes()
        // A source switch, an invalid reading or a counter that went down skips accrual and only
        // rebases on the new total.
        if (src == lastSrc && total >= 0 && lastTotal >= 0 && total >= lastTotal && applies()) {
            val today = dayKey()
            val base = if (prefs.getString("day", "") == today) prefs.getLong("bytes", 0L) else 0L
            // Uid fallback counts both directions (rx+tx), so only half is credited.
            val delt = if (src == 1) (total - lastTotal) else (total - lastTotal) / 2
            val acc = base + if (delt < 0) 0L else delt
            prefs.edit().putString("day", today).putLong("bytes", acc).apply(); _used.value = acc
        }
        // Updated even when the quota doesn't apply, so traffic from before it applied is never
        // credited later.
        lastTotal = total; lastSrc = src
        val over = exceeded()
        // Re-reconcile with the server: immediately when over the limit, otherwise every 30th
        // tick, or once 10s have passed since a sync that failed.
        if (over || ++ticks % 30 == 0 || (!lastSyncOk && SystemClock.elapsedRealtime() - lastSyncAt >= 10_000L)) sync()
        return over
    }
}
