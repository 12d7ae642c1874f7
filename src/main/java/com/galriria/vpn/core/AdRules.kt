package com.galriria.vpn.core

import java.util.regex.Pattern

/** Pure rules behind AdsManager's timing and gates, and the ad-event detail. */
object AdRules {
    private val UNSAFE = Pattern.compile("[^A-Za-z0-9 ._:-]")

    /** Detail of an ad event; absent values are left out. */
    fun detail(
        domain: String?, message: String?, causeCode: Int?, adapter: String?, retries: Int, hasActivity: Boolean,
        cover: Boolean, state: VpnManager.State, adsDirect: Boolean, offAdsOk: Boolean, connectedOnly: Boolean?,
    ): Map<String, Any> {
        val m = linkedMapOf<String, Any>("rt" to retries, "act" to hasActivity, "cov" to cover, "st" to state.name,
            "dir" to adsDirect, "off" to offAdsOk)
        domain?.let { m["dom"] = it }
        message?.let { m["msg"] = it }
        causeCode?.let { m["cause"] = it }
        adapter?.let { m["ada"] = it }
        connectedOnly?.let { m["co"] = it }
        return m
    }

    /** The detail as JSON members to append after the event's last member: empty, or starting with a comma. */
    fun detailJson(detail: Map<String, Any>?): String = detail.orEmpty().entries.joinToString("") { (k, v) ->
        val value = if (v is Number || v is Boolean) "$v" else "\"" + UNSAFE.matcher("$v").replaceAll("").take(64) + "\""
        ",\"$k\":$value"
    }

    /** A delay of at least [minMs] that ends past the 10 s gate after the show at [showAt]. */
    fun pastGateMs(minMs: Long, showAt: Long, now: Long): Long = maxOf(minMs, showAt + 10_000L - now)

    /** One delayed recheck per ad, only for the ad still cached after its failed show. */
    fun shouldRecheck(errorCode: Int, recheckMs: Long, isCurrent: Boolean, alreadyRechecked: Boolean): Boolean =
        recheckMs > 0 && isCurrent && !alreadyRechecked

    /** A load still marked loading [stuckS] seconds after it started; 0 turns the check off. */
    fun stuck(loading: Boolean, startedAt: Long, now: Long, stuckS: Int): Boolean =
        loading && stuckS > 0 && now - startedAt >= stuckS * 1000L

    /** The turbo card needs a rewarded unit, and a loaded ad unless show_unready is set. */
    fun turboCardOk(loaded: Boolean, showUnready: Boolean, hasUnit: Boolean): Boolean = hasUnit && (loaded || showUnready)
}
