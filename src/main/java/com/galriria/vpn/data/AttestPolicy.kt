package com.galriria.vpn.data

/**
 * Pure policy + wire-validation for the key-attestation layer: scheduling,
 * backoff, daily cap and token/nonce/project format checks.
 */
@Suppress("MagicNumber")
object AttestPolicy {

    private const val HOUR_MS = 3_600_000L

    /** Milliseconds in one day. */
    const val DAY_MS = 24L * 60L * 60L * 1_000L

    /** Failure classes that drive [backoffMs]. */
    enum class Fail { TRANSIENT, QUOTA, PERMANENT, REJECTED }

    /**
     * Backoff before the next attempt: base×2^min(attempt-1,6) for transient, ≥12h for quota,
     * a week for permanent, retry_hours (72h when absent) for reject — then clamped into
     * [baseMs, DAY×7]. [attempt] is the 1-based attempt count.
     */
    fun backoffMs(attempt: Int, kind: Fail, baseMinutes: Int, retryHours: Int = 0): Long {
        // Same bounds as AttestCfg.sane, so an unsanitised base still stays in range.
        val baseMs = baseMinutes.coerceIn(10, 1_440) * 60_000L
        val raw = when (kind) {
            // The exponent is clamped to 0..6, so the multiplier runs 1 to 64, and attempt ≤ 1
            // counts as the first. With base 60 min, attempt 3 waits 4 × 60 = 240 min.
            Fail.TRANSIENT -> (1L shl (attempt - 1).coerceIn(0, 6)) * baseMs
            Fail.QUOTA -> maxOf(baseMs, 12L * HOUR_MS)
            Fail.PERMANENT -> 7 * 24L * HOUR_MS
            // 168 h is one week, matching the final ceiling.
            Fail.REJECTED -> if (retryHours > 0) retryHours.coerceIn(1, 168) * HOUR_MS else 3 * 24L * HOUR_MS
        }
        // The floor is baseMs, so a short reject hint still waits one base period: retryHours 1
        // with base 120 min gives 2 h. The ceiling caps 64 × base at one week.
        return raw.coerceIn(baseMs, 7 * 24L * HOUR_MS)
    }

    /** New (day, count) pair after one more attempt on [today]; the count restarts on a new day. */
    fun countAttempt(storedDay: Long, storedCount: Int, today: Long): Pair<Long, Int> =
        if (storedDay == today) Pair(today, storedCount + 1) else Pair(today, 1)

    /** Day number of [nowMs] shifted by [offsetMs]. */
    fun dayOf(nowMs: Long, offsetMs: Long): Long = Math.floorDiv(nowMs + offsetMs, DAY_MS)

    /** True when [dt] is absent/invalid or expires within [renewDays] days ([nowSec] epoch SECONDS). */
    fun due(dt: String?, tokenExp: Long, nowSec: Long, renewDays: Int): Boolean =
        !validDt(dt) || tokenExp - nowSec < renewDays.toLong() * 86_400L

    /**
     * True once the backoff deadline [failedAt] has passed at [nowMs], or when it lies
     * implausibly far (more than 8 days) in the future.
     */
    fun backoffOver(failedAt: Long, nowMs: Long): Boolean =
        failedAt <= nowMs || failedAt - nowMs > 691_200_000L

    /**
     * True while the per-device cap ([dailyMax]) is not yet spent for [today].
     * [dailyMax] is clamped to ≥1.
     */
    fun underDailyCap(storedDay: Long, storedCount: Int, today: Long, dailyMax: Int): Boolean =
        storedDay != today || storedCount < maxOf(dailyMax, 1)

    /** Whether a new attestation attempt may start now. */
    fun mayStart(
        cfg: AttestCfg,
        enabled: Boolean,
        dt: String?,
        tokenExp: Long,
        backoffUntil: Long,
        storedDay: Long,
        storedCount: Int,
        nowMs: Long,
        dayOffsetMs: Long,
    ): Boolean {
        // Both the remote flag and the local flag must be on.
        if (!cfg.enabled || !enabled) return false
        // due works in epoch seconds, so milliseconds are divided here.
        if (!due(dt, tokenExp, nowMs / 1000, cfg.renew_days)) return false
        if (!backoffOver(backoffUntil, nowMs)) return false
        // The day uses the offset, so the daily count restarts at the shifted midnight, not at UTC
        // midnight.
        return underDailyCap(storedDay, storedCount, dayOf(nowMs, dayOffsetMs), cfg.daily_max)
    }

    /** `&dt=…` query fragment, or "" when no usable token exists or it is past its grace window. */
    fun query(dt: String?, tokenExp: Long, nowSec: Long, graceSec: Long = 5_184_000L): String =
        if (validDt(dt) && tokenExp > 0L && nowSec < tokenExp + graceSec) "&dt=$dt" else ""

    /** Charset-limited, length-bounded reason string. */
    fun reason(jsonCode: Int?, exception: String?): String =
        (jsonCode?.let { "code=$it" } ?: exception ?: "error")
            .replace(Regex("[^A-Za-z0-9_.-]"), "")
            .take(32)
            .ifEmpty { "error" }

    /** dt token shape: base64url.base64url, bounded length. */
    fun validDt(dt: String?): Boolean = dt != null && tokenPattern.matches(dt)

    /** nonce shape (base64url, bounded). */
    fun validNonce(nonce: String?): Boolean = nonce != null && NONCE.matches(nonce)

    /** A project number: 1 to 20 digits. */
    fun validProject(n: String?): Boolean = n != null && PROJECT.matches(n)

    private val tokenPattern = Regex("^[A-Za-z0-9_-]{16,400}\\.[A-Za-z0-9_-]{16,64}$")
    private val NONCE = Regex("^[A-Za-z0-9_-]{16,500}$")
    private val PROJECT = Regex("^\\d{1,20}$")
}
