package com.galriria.vpn.data

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.galriria.vpn.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.IOException
import java.security.SecureRandom
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Obtains a device token (`dt`) from the panel and stores it locally.
 *
 * Flow:
 *   1. `GET /nonce?d=&r=` — the panel returns a nonce and a cloud project number.
 *   2. requests a Play Integrity token with that nonce.
 *   3. `POST /attest?d=` with `{ d, nonce, token, v }` — the panel returns a device
 *      token (`dt`) with its expiry, which [query] hands out.
 *
 * The device identity is [ReferralRepository.deviceId].
 */
object Attestation {

    private const val TAG = "Attestation"

    private const val PREFS = "attest2"
    private const val API_BUDGET_MS = 20_000L

    /** One attestation attempt at a time. */
    private val running = AtomicBoolean(false)
    private val rnd = SecureRandom()

    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /**
     * Run an attestation if due; true on success. Failures other than cancellation are
     * swallowed and backed off.
     *
     * [stillOn] is re-checked between steps, before the token request is sent and before
     * the result is posted.
     */
    suspend fun run(cfg: AttestCfg, stillOn: () -> Boolean): Boolean = withContext(Dispatchers.IO) {
        if (!wanted(cfg) || !stillOn()) return@withContext false
        // A second caller gets false at once instead of waiting. The flag is cleared in finally on
        // every exit path.
        if (!running.compareAndSet(false, true)) return@withContext false
        try {
            attempt(cfg, stillOn)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than counted, so stopping the caller never adds a
            // failure or pushes back the next attempt.
            throw e
        } catch (e: Throwable) {
            // Only the exception class name is logged: the message can carry the
            // request URL, and with it the device id.
            Log.w(TAG, "attestation failed: ${e::class.java.simpleName}")
            failed(cfg, AttestPolicy.Fail.TRANSIENT)
            false
        } finally {
            running.set(false)
        }
    }

    private suspend fun attempt(cfg: AttestCfg, stillOn: () -> Boolean): Boolean {
        val now = nowMs()
        // Count the attempt for the current day before doing any work.
        val (day, dayN) = AttestPolicy.countAttempt(
            prefs().getLong("day", -1), prefs().getInt("day_n", 0),
            AttestPolicy.dayOf(now, tzOffset(now)),
        )
        // The attempt is written to the day counter before any network call, so an attempt that
        // crashes or is cancelled still counts toward the daily limit.
        prefs().edit().putLong("day", day).putInt("day_n", dayN).apply()

        val d = ReferralRepository.deviceId
        val nonce = getNonce(d)
        if (!AttestPolicy.validNonce(nonce.nonce)) {
            throw IllegalStateException("nonce unusable")
        }
        if (!stillOn()) return false

        // A project number that fails validation is replaced by the configured one.
        val project = nonce.project.takeIf(AttestPolicy::validProject) ?: cfg.project_number

        // Error code and exception name of a failed token request, reported to /attest below.
        var code: Int? = null
        var name: String? = null
        val token = try {
            // timeout_s is in seconds, so 30 gives 30000 ms. A timeout returns null rather than
            // throwing, and it leaves code null, so it is backed off as TRANSIENT.
            withTimeoutOrNull(cfg.timeout_s * 1000L) { requestToken(nonce.nonce, project) }
                .also { if (it == null) name = "timeout" }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Exceptions other than IntegrityServiceException leave code null, and kindOf maps
            // null to TRANSIENT.
            code = (e as? IntegrityServiceException)?.errorCode
            name = e::class.java.simpleName
            null
        }

        // A blank token is treated the same as a failed request.
        if (token.isNullOrBlank()) {
            val fail = kindOf(code)
            Log.w(TAG, "integrity token failed: code=$code kind=$fail")
            failed(cfg, fail)
            // Best-effort report of the failure reason to the panel.
            if (stillOn()) runCatching {
                post(d, buildJsonObject {
                    put("d", d); put("reason", AttestPolicy.reason(code, name)); put("v", 89)
                }.toString())
            }
            return false
        }
        if (!stillOn()) return false

        val body = buildJsonObject {
            put("d", d)
            put("nonce", nonce.nonce)
            put("token", token)
            put("v", 89)
        }
        val resp = json.decodeFromString<AttestResp>(post(d, body.toString()))
        // exp is in epoch seconds. A token that has already expired on arrival is refused like any
        // rejection.
        if (resp.ok && AttestPolicy.validDt(resp.dt) && resp.exp > nowMs() / 1000) {
            // Success clears the failure count and next_at, so the next failure starts the backoff
            // again from one.
            prefs().edit()
                .putString("dt", resp.dt).putLong("exp", resp.exp)
                .putInt("fails", 0).putLong("next_at", 0L).putLong("ok_at", nowMs())
                .apply()
            Log.i(TAG, "device token stored")
            return true
        }
        // Refused: log a bounded part of the reason.
        Log.w(TAG, "attestation not accepted: ${resp.why.take(24)}")
        // The panel's retry_h, zero when absent, goes to the backoff policy.
        failed(cfg, AttestPolicy.Fail.REJECTED, retryHours = resp.retry_h)
        return false
    }

    /** Requests a Play Integrity token for [nonce]; the project number is set only when it parses. */
    private suspend fun requestToken(nonce: String, project: String): String =
        suspendCancellableCoroutine { cont ->
            val request = IntegrityTokenRequest.builder()
                .setNonce(nonce)
                .apply { project.toLongOrNull()?.let { setCloudProjectNumber(it) } }
                .build()
            IntegrityManagerFactory.create(App.instance).requestIntegrityToken(request)
                .addOnSuccessListener { if (cont.isActive) cont.resume(it.token()) }
                .addOnFailureListener { if (cont.isActive) cont.resumeWithException(it) }
        }

    /** Count a failure and schedule the next attempt ([retryHours] is passed to the backoff policy). */
    private fun failed(cfg: AttestCfg, kind: AttestPolicy.Fail, retryHours: Int = 0) {
        runCatching {
            // fails grows across attempts and is reset only by a stored token.
            val fails = prefs().getInt("fails", 0) + 1
            prefs().edit().putInt("fails", fails)
                .putLong("next_at", nowMs() + AttestPolicy.backoffMs(fails, kind, cfg.retry_min, retryHours))
                .apply()
        }
    }

    /** True when an attestation attempt may start now; false when disabled or on any error. */
    fun wanted(cfg: AttestCfg) = runCatching {
        // When disabled, this returns false before preferences are read.
        cfg.enabled && prefs().let {
            val now = nowMs()
            AttestPolicy.mayStart(
                cfg, ReferralRepository.isPlayInstall(),
                dt = it.getString("dt", null), tokenExp = it.getLong("exp", 0),
                backoffUntil = it.getLong("next_at", 0), storedDay = it.getLong("day", -1),
                storedCount = it.getInt("day_n", 0), nowMs = now, dayOffsetMs = tzOffset(now),
            )
        }
    }.getOrDefault(false)

    // ── panel API ──

    @Serializable
    data class NonceResp(val nonce: String = "", val project: String = "")

    @Serializable
    data class AttestResp(
        val ok: Boolean = false, val dt: String = "", val exp: Long = 0,
        val why: String = "", val retry_h: Int = 0,
    )

    class HttpStatus(val code: Int) : IOException("HTTP $code")

    private fun getNonce(d: String): NonceResp {
        // Random 64-bit request value.
        val r = java.lang.Long.toHexString(rnd.nextLong())
        val body = ApiHosts.firstSuccessful(
            ApiHosts.subscriptionUrls(), { it is HttpStatus },
            deadline = SystemClock.elapsedRealtime() + API_BUDGET_MS,
        ) { "$it/nonce?d=$d&r=$r".http(null) }
        return json.decodeFromString(body)
    }

    private fun post(d: String, body: String): String =
        ApiHosts.firstSuccessful(
            ApiHosts.subscriptionUrls(), { it is HttpStatus },
            deadline = SystemClock.elapsedRealtime() + API_BUDGET_MS,
        ) { "$it/attest?d=$d".http(body) }

    private fun String.http(body: String?): String {
        val c = ApiHosts.open(this)
        c.connectTimeout = 6_000; c.readTimeout = 10_000
        c.requestMethod = if (body == null) "GET" else "POST"
        c.setRequestProperty("Accept", "application/json")
        if (body != null) { c.doOutput = true; c.setRequestProperty("Content-Type", "application/json") }
        try {
            if (body != null) c.outputStream.use { it.write(body.toByteArray()) }
            val code = c.responseCode
            // A non-2xx response throws HttpStatus with the code, and its body is never read.
            if (code !in 200..299) throw HttpStatus(code)
            return c.inputStream.bufferedReader().use { it.readText() }
        } finally { c.disconnect() }
    }

    private fun prefs(): SharedPreferences =
        App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ── wall clock in UTC ms and the local time-zone offset ──
    private fun nowMs() = System.currentTimeMillis()
    /**
     * The offset includes daylight saving in effect at now. If the zone lookup fails, it falls
     * back to UTC.
     */
    private fun tzOffset(now: Long) = runCatching { TimeZone.getDefault().getOffset(now).toLong() }.getOrDefault(0L)

    // Maps a Play Integrity error code to the backoff kind.
    private fun kindOf(code: Int?) = when (code) {
        -8 -> AttestPolicy.Fail.QUOTA
        -1, -2, -6, -14, -15, -4, -5, -7, -16 -> AttestPolicy.Fail.PERMANENT
        else -> AttestPolicy.Fail.TRANSIENT
    }

    /** The stored device token as returned by [AttestPolicy.query], or empty on failure. */
    fun query(): String = runCatching {
        prefs().let { AttestPolicy.query(it.getString("dt", null), it.getLong("exp", 0), nowMs() / 1000) }
    }.getOrDefault("")

    /** Drops the stored device token after the API refused it. */
    fun forget() {
        runCatching {
            // Only the token is dropped. The failure count, next_at and the day counter are kept.
            prefs().edit().remove("dt").remove("exp").apply()
        }
        Log.w(TAG, "device token refused by the API; dropped")
    }
}
