@file:JvmName("BoxTrafficKt")

package com.galriria.vpn.core

// Carrier decision used by BoxTraffic.carrier: the selected outbound if set, otherwise the
// item with a positive delay, switching only to one faster by more than toleranceMs.
fun carrierOf(
    selected: String?,
    items: List<Pair<String, Int>>,
    toleranceMs: Int,
): String? {
    if (!selected.isNullOrBlank()) return selected
    var best: String? = null
    var bestDelay = 0
    for ((tag, delayMs) in items) {
        // Non-positive delays count as untested. With tolerance 50 and delays 200, 180, 120, 180
        // does not beat 200 by over 50 but 120 does, so 120 wins.
        if (tag.isNotBlank() && delayMs > 0 && (bestDelay == 0 || bestDelay > delayMs + toleranceMs)) {
            best = tag
            bestDelay = delayMs
        }
    }
    return best
}
