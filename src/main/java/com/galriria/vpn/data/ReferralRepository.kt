package com.galriria.vpn.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galriria.vpn.App
import com.galriria.vpn.core.AdRules
import com.galriria.vpn.core.Quota
import com.galriria.vpn.core.VpnManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import signing.Signatures
import java.io.IOException
import java.net.UnknownHostException
import java.util.regex.Pattern

/**
 * The leading comma means this is appended inside an existing JSON object; null appends nothing.
 */
fun netDetailJson(nd: NetDetail?): String =
    if (nd == null) ""
    else ",\"fe\":\"${sanitizeField(nd.fe)}\",\"ft\":\"${sanitizeField(nd.ft)}\",\"tc\":${nd.tc},\"tp\":${nd.tp},\"pa\":${nd.pa},\"ph\":${nd.ph}"

/** Keeps only characters that are safe inside the hand-built JSON string and caps the length at 64. */
private fun sanitizeField(s: String): String =
    Pattern.compile("[^A-Za-z0-9._:-]").matcher(s).replaceAll("").take(64)

/**
 * Client for the referral and VIP backend.
 * Public calls are best-effort: network failures are caught and logged.
 */
object ReferralRepository {
    private const val TAG = "Referral"
    private const val PREFS = "galriria_ref"
    private val PLAY = "https://play.google.com/store/apps/details?id=com.galriria.vpn"

    private val json = Json { ignoreUnknownKeys = true }
    private val prefs: SharedPreferences get() = App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val _status = MutableStateFlow(readCached())
    val status: StateFlow<ReferralStatus> = _status.asStateFlow()
    private fun readCached() = runCatching {
        // A missing key makes !! throw, which falls back to an empty ReferralStatus.
        json.decodeFromString<ReferralStatus>(prefs.getString("status", null)!!)
    }.getOrDefault(ReferralStatus())

    /** Stable random per-install id. */
    val deviceId: String get() {
        prefs.getString("device", null)?.let { return it }
        // A 36-char UUID minus its 4 hyphens leaves 32 hex chars.
        val fresh = java.util.UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("device", fresh).apply()
        return fresh
    }

    /** Installer package name, best-effort. */
    val installer: String get() = runCatching {
        val pm = App.instance.packageManager
        val pkg = App.instance.packageName
        // getInstallSourceInfo needs API 30. On any failure the result is empty, and it is never
        // longer than 80 chars.
        if (android.os.Build.VERSION.SDK_INT >= 30) pm.getInstallSourceInfo(pkg).installingPackageName
        else @Suppress("DEPRECATION") pm.getInstallerPackageName(pkg)
    }.getOrNull().orEmpty().take(80)

    /** Invite line shown in shares; {code} is filled. */
    val inviteLink: String get() {
        val c = _status.value.code
        // No code yet, so share the plain store page.
        if (c.isBlank()) return PLAY
        val cfg = Quota.cfg.value
        if (!isPlayInstall && cfg.invite_url.isNotBlank())
            return cfg.invite_url.replace(InviteLink.CODE, Uri.encode(c))
        if (isPlayInstall && cfg.invite_url_play.isNotBlank())
            return InviteLink.fill(cfg.invite_url_play, Uri.encode(c))
        // The referrer is itself a query value, so it is percent-encoded once more.
        return "$PLAY&referrer=${Uri.encode(InviteLink.playReferrer(c))}"
    }

    /**
     * Whether the app was installed from the Play Store.
     */
    @get:JvmName("isPlayInstallProp")
    val isPlayInstall get() = installer == "com.android.vending"
    fun isPlayInstall() = isPlayInstall

    /** Auto-review anti-spam: minimum spacing between in-app review requests. */
    val canAskReview get() =
        System.currentTimeMillis() - prefs.getLong("review_asked_at", 0L) > 2_592_000_000L // 30d
    fun markReviewAsked() { prefs.edit().putLong("review_asked_at", System.currentTimeMillis()).apply() }

    /** Number of completed connects. */
    val connectCount get() = prefs.getInt("connects", 0)
    /** Show the invite card at most once per day. */
    val shouldShowInviteCard get() =
        System.currentTimeMillis() - prefs.getLong("invite_card_at", 0L) > 86_400_000L
    /**
     * Pairs with shouldShowInviteCard's 86_400_000 ms (24 h) spacing.
     */
    fun markInviteCardShown() { prefs.edit().putLong("invite_card_at", System.currentTimeMillis()).apply() }

    /** First run registers with the install referrer; later runs refresh through register. */
    suspend fun bootstrap() {
        if (!prefs.getBoolean("referrer_checked", false)) {
            val ref = readInstallReferrer()
            // Set before register runs, so the referrer is read at most once even when register or
            // claim fails. Later starts take the refresh("register") branch.
            prefs.edit().putBoolean("referrer_checked", true).apply()
            val extra = mutableMapOf("installer" to installer)
            if (!ref.isNullOrBlank()) extra["referrer"] = ref.take(500)
            call("register", extra)
            // Play invites: claim the code carried in the referrer.
            ref?.let { Regex("inv_([A-Za-z0-9]{4,12})").find(it)?.groupValues?.get(1) }?.let { claim(it) }
        } else {
            refresh("register")
        }
    }

    suspend fun claim(codeOrLink: String): ReferralStatus? =
        call("claim", mapOf("code" to extractCode(codeOrLink)))

    suspend fun redeemVip(code: String) = activateVip(code)
    /** True when the claim was accepted: a status with no error and referred set. */
    suspend fun redeem(code: String) = claim(code).let { it != null && it.error == null && it.referred }

    /** Accept a typed code, a standard inv link, or a Play referrer string. */
    fun extractCode(raw: String): String {
        val s = raw.trim()
        // "inv", an optional "_" or "-", then 4–12 alphanumerics. For example, "…inv_ab12" gives
        // "AB12".
        Regex("inv[_-]?([A-Za-z0-9]{4,12})").find(s)?.let { return it.groupValues[1].uppercase() }
        val cfg = runCatching { Quota.cfg.value }.getOrNull()
        // Also accept links built from the configured invite templates.
        for (tpl in listOfNotNull(cfg?.invite_url_play, cfg?.invite_url)) {
            InviteLink.codeFrom(s, tpl)?.let { return it.uppercase() }
        }
        // Falls back to bare alphanumerics capped at 12. For example, "ab-12 cd 345x" becomes
        // "AB12CD345X".
        val t = s.uppercase().replace(Regex("[^A-Z0-9]"), "")
        return if (t.length > 12) t.take(12) else t
    }

    /** Counts a successful connect and reports it. */
    suspend fun onConnected() {
        // The count is stored locally before the report, so it grows even when the report fails.
        val n = prefs.getInt("connects", 0) + 1
        prefs.edit().putInt("connects", n).apply()
        call("connected", emptyMap())
    }

    /** Server-side VIP activation with a key. */
    suspend fun activateVip(key: String): VipResult = withContext(Dispatchers.IO) {
        runCatching {
            // Sanitize locally so no crafted string reaches the request body.
            val k = key.uppercase().replace(Regex("[^A-Z0-9-]"), "").take(24)
            val body = """{"device":"${deviceId}","key":"${k}"}"""
            val res = ApiHosts.firstSuccessful(ApiHosts.referralBases()) { base ->
                // A non-retryable HTTP error still counts when its body parses.
                val reply = try { post("$base/vip", body, timeoutMs = 15000) }
                    catch (e: HttpStatusException) {
                        if (e.retryable) throw e else e.body
                    }
                // A reply must parse as VipResult inside the block; otherwise this host's attempt
                // throws.
                json.decodeFromString(VipResult.serializer(), reply)
                reply
            }
            json.decodeFromString(VipResult.serializer(), res).also { r ->
                r.status?.takeIf { it.code.isNotBlank() }?.let { st ->
                    _status.value = st
                    prefs.edit().putString("status", json.encodeToString(ReferralStatus.serializer(), st)).apply()
                }
            }
        }.getOrElse { e ->
            Log.w(TAG, "vip failed: ${e.message}")
            VipResult(false, "network")
        }
    }

    /** Google Play transaction → server-side VIP. */
    suspend fun playPurchase(token: String, product: String): VipResult = withContext(Dispatchers.IO) {
        runCatching {
            val d = deviceId
            // Strip quotes before the token goes into JSON.
            val t = token.replace("\"", "")
            // Whitelist chars so the product id can't break out of the JSON string.
            val p = product.replace(Regex("[^a-z0-9_]"), "")
            val body = """{"device":"$d","token":"$t","product":"$p"}"""
            val res = ApiHosts.firstSuccessful(ApiHosts.referralBases()) { base ->
                // A non-retryable HTTP error still counts when its body parses.
                val reply = try { post("$base/play", body, timeoutMs = 20000) }
                    catch (e: HttpStatusException) {
                        if (e.retryable) throw e else e.body
                    }
                // Same parse check as the vip call.
                json.decodeFromString(VipResult.serializer(), reply)
                reply
            }
            json.decodeFromString(VipResult.serializer(), res).also { r ->
                r.status?.takeIf { it.code.isNotBlank() }?.let { st ->
                    _status.value = st
                    prefs.edit().putString("status", json.encodeToString(ReferralStatus.serializer(), st)).apply()
                }
            }
        }.getOrElse { e ->
            Log.w(TAG, "play failed: ${e.message}")
            VipResult(false, "network")
        }
    }

    /** Server-side quota progress; returns the server's byte count. */
    suspend fun quotaSync(aid: String, day: String, bytes: Long): Long? = withContext(Dispatchers.IO) {
        runCatching {
            val d = deviceId
            // Optional signature; omitted from the body when empty.
            val sg = Signatures.sign(d)
            // bytes is sent as a JSON string, not a number.
            val body = """{"device":"$d","aid":"$aid","day":"$day","bytes":"$bytes"""" +
                (if (sg.isEmpty()) "" else ""","sg":"$sg"""") + "}"
            val res = ApiHosts.firstSuccessful(ApiHosts.referralBases()) { base ->
                post("$base/quota", body, timeoutMs = 15000)
            }
            // Only the bytes number is taken from the reply. Null when it is absent, or when it
            // exceeds Long and toLong throws.
            Regex("\"bytes\"\\s*:\\s*(\\d+)").find(res)?.groupValues?.get(1)?.toLong()
        }.onFailure { Log.w(TAG, "quota sync failed: ${it.message}") }.getOrNull()
    }

    /** Reports a reminder event through the register action. */
    suspend fun reminderEvent(tag: String) {
        // Only letters survive, up to 16. For example, "day-3" becomes "reminder_day".
        val t = tag.filter { it.isLetter() }.take(16)
        call("register", mapOf("event" to "reminder_$t"))
    }

    suspend fun refresh(endpoint: String = "status"): ReferralStatus? {
        // Only register carries the installer.
        val extra = if (endpoint == "register") mapOf("installer" to installer) else emptyMap()
        return call(endpoint, extra)
    }

    private suspend fun call(endpoint: String, extra: Map<String, String>): ReferralStatus? =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = buildString {
                    append("""{"device":"$deviceId"""")
                    extra.forEach { (k, v) -> append(""","$k":"${v.replace("\"", "")}"""") }
                    append('}')
                }
                // Try hosts one by one; first success wins.
                val res = ApiHosts.firstSuccessful(ApiHosts.referralBases()) { base ->
                    // A non-retryable HTTP error still counts when its body parses.
                    val reply = try {
                        post("$base/$endpoint", body)
                    } catch (e: HttpStatusException) {
                        if (e.retryable) throw e else e.body
                    }
                    // Decoding inside the per-host block means a reply that doesn't parse throws
                    // there and is not returned as that host's result.
                    json.decodeFromString(ReferralStatus.serializer(), reply)
                    reply
                }
                val st = json.decodeFromString(ReferralStatus.serializer(), res)
                // The returned status is still passed back to the caller when its code is blank.
                if (st.code.isNotBlank()) {
                    _status.value = st
                    // Caches the raw reply text, and only when it carries a code. A blank code
                    // leaves both the flow and the cache unchanged.
                    prefs.edit().putString("status", res).apply()
                }
                st
            }.onFailure { Log.w(TAG, "$endpoint failed: ${it.message}") }.getOrNull()
        }

    /** Reads the Google Play install referrer string; waits at most 5s. */
    private suspend fun readInstallReferrer(): String? = withContext(Dispatchers.IO) {
        runCatching {
            val client = InstallReferrerClient.newBuilder(App.instance).build()
            var result: String? = null
            val latch = Object()
            var done = false
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(resultCode: Int) {
                    if (resultCode == InstallReferrerClient.InstallReferrerResponse.OK)
                        // Runs on the listener's thread. The value is read below only after the
                        // lock hands over, or after the timeout.
                        result = runCatching { client.installReferrer.installReferrer }.getOrNull()
                    runCatching { client.endConnection() }
                    synchronized(latch) { done = true; latch.notifyAll() }
                }
                override fun onInstallReferrerServiceDisconnected() {
                    synchronized(latch) { done = true; latch.notifyAll() }
                }
            })
            // The done flag is read and written only under the lock, so a callback that finishes
            // before this point skips the wait instead of stalling for the full 5 seconds. If 5
            // seconds pass with no callback, result stays null.
            synchronized(latch) { if (!done) latch.wait(5000) }
            Log.i(TAG, "install referrer: $result")
            result
        }.getOrNull()
    }

    /** POSTs a JSON body as UTF-8 and returns the 2xx response text. */
    private fun post(urlStr: String, body: String, timeoutMs: Int = 6000): String {
        val conn = ApiHosts.open(urlStr)
        try {
            conn.connectTimeout = timeoutMs
            // For example, a 15000 ms connect cap gives a 17000 ms read cap.
            conn.readTimeout = timeoutMs + 2000    // body wait, on top of the connect cap
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // DNS, connect, route and TLS handshake failures propagate unchanged. Any other
            // failure while waiting for the status becomes NoAnswerException.
            val code = try { conn.responseCode } catch (e: IOException) {
                // Connection-level failures propagate as-is; other I/O errors count as no answer.
                if (e is UnknownHostException || e is java.net.ConnectException ||
                    e is java.net.NoRouteToHostException || e is javax.net.ssl.SSLHandshakeException) throw e
                throw NoAnswerException(e)
            }
            if (code !in 200..299) {
                // errorStream can be null or unreadable, and then the exception body is empty.
                val err = runCatching { conn.errorStream?.bufferedReader()?.use { it.readText() } }.getOrNull()
                throw HttpStatusException(code, err.orEmpty())
            }
            return try {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: IOException) {
                throw NoAnswerException(e)
            }
        } finally {
            // Runs on every path, including the exceptions thrown above.
            conn.disconnect()
        }
    }

    var updatePromptAt: Long
        get() = prefs.getLong("update_prompt_at", 0L)
        set(v) { prefs.edit().putLong("update_prompt_at", v).apply() }

    /** Reports an ad event; ad detail is sent only when enabled in the remote config. */
    suspend fun adEvent(
        ev: String, fmt: String, ms: Long = 0L, err: String = "",
        detail: Map<String, Any>? = null,
    ) {
        withContext(Dispatchers.IO) {
            runCatching {
                fun clean(s: String, max: Int) = s.replace(Regex("[^A-Za-z0-9 ._:-]"), "").take(max)
                // With ev_detail off, detailJson receives null instead of the map.
                val extra = AdRules.detailJson(detail?.takeIf { RemoteConfigStore.current.ads.ev_detail })
                // extra goes straight after "v":89 and before the closing brace, so it must be
                // empty or start with a comma.
                val body = "{\"device\":\"$deviceId\",\"ev\":\"${clean(ev, 24)}\",\"fmt\":\"${clean(fmt, 12)}\"," +
                    "\"ms\":$ms,\"err\":\"${clean(err, 60)}\",\"cc\":\"${clean(VpnManager.region, 2)}\"," +
                    "\"v\":89$extra}"
                ApiHosts.firstSuccessful(ApiHosts.referralBases(),
                    { e -> e is NoAnswerException || e is HttpStatusException }) { base ->
                    post("$base/ad", body, timeoutMs = 3000)
                }
            }
        }
    }

    /**
     * Reports a connection attempt. Returns false after a retryable HTTP status,
     * null after other I/O failures with fewer than two HTTP errors, true otherwise.
     */
    suspend fun netReport(
        server: String, endpoint: String, port: Int, ok: Boolean,
        ms: Long, via: String, cc: String, auto: Boolean,
        net: String = "",
        detail: NetDetail? = null,
    ): Boolean? =
        withContext(Dispatchers.IO) {
            // Keeps alphanumerics and "._:-", up to 64 chars.
            fun clean(s: String) = s.replace(Regex("[^A-Za-z0-9._:-]"), "").take(64)
            var httpFails = 0
            var retryableSeen = false
            var otherFailure = false
            try {
                // Carrier name; empty when unavailable.
                val op = runCatching {
                    (App.instance.getSystemService(Context.TELEPHONY_SERVICE)
                        as TelephonyManager).networkOperatorName
                }.getOrNull().orEmpty()
                    .replace(Regex("[^A-Za-z0-9 ._-]"), "").take(32)
                val body = "{\"device\":\"$deviceId\",\"server\":\"${clean(server)}\",\"ep\":\"${clean(endpoint)}\"," +
                    "\"port\":$port,\"ok\":\"${if (ok) 1 else 0}\",\"via\":\"${clean(via)}\",\"ms\":$ms," +
                    "\"cc\":\"${clean(cc)}\",\"auto\":\"${if (auto) 1 else 0}\",\"v\":89," +
                    "\"cfgv\":${RemoteConfigStore.current.version},\"net\":\"${clean(net)}\"," +
                    "\"op\":\"$op\",\"sdk\":${Build.VERSION.SDK_INT}" +
                    netDetailJson(detail) +
                    "}"
                ApiHosts.firstSuccessful(ApiHosts.referralBases(),
                    { e -> e is NoAnswerException || e is HttpStatusException && httpFails >= 2 }) { base ->
                    try { post("$base/net", body, timeoutMs = 3000) }
                        catch (e: IOException) {
                            // NoAnswerException and HttpStatusException are both IOException
                            // subtypes here. Every exception is rethrown after being counted.
                            if (e !is NoAnswerException) {
                                if (e is HttpStatusException) {
                                    httpFails++
                                    if (e.retryable) retryableSeen = true
                                } else {
                                    otherFailure = true
                                }
                            }
                            throw e
                        }
                }
                true
            } catch (e: NoAnswerException) {
                // A missing answer counts as delivered.
                true
            } catch (e: Throwable) {
                Log.w(TAG, "net report failed: ${e.message}")
                // An HTTP status marked retryable gives false. An I/O error other than an HTTP
                // status, with fewer than two HTTP errors counted, gives null. Everything else
                // gives true. For example, ConnectException then one 500 gives null; two 500s give
                // true.
                if (retryableSeen) false else if (otherFailure && httpFails < 2) null else true
            }
        }
}
